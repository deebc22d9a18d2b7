package app.fenrerix.nativecall;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.os.Handler;

import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posted failure paths, chosen by kind.
 * Kind 0: BLE scan timeout (onTimeout, completed, handler, scanner, callbackRef). Only the first of
 * the timeout and the scan callback ends the scan.
 * Kind 1: HMS token request error (cachedToken, context, result, statusCode, exception). A cached
 * token is still a usable answer, as for a blank token; otherwise the error goes to Dart.
 */
public final class ApiErrorRunnable implements Runnable {
    private final Object first;
    private final Object second;
    private final Object third;
    private final Object fourth;
    private final Object fifth;
    private final int kind;

    public ApiErrorRunnable(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            kotlin.jvm.functions.Function0<?> onTimeout = (kotlin.jvm.functions.Function0<?>) first;
            kotlin.jvm.internal.Ref.BooleanRef completed = (kotlin.jvm.internal.Ref.BooleanRef) second;
            BluetoothLeScanner scanner = (BluetoothLeScanner) fourth;
            kotlin.jvm.internal.Ref.ObjectRef<?> callbackRef = (kotlin.jvm.internal.Ref.ObjectRef<?>) fifth;
            if (completed.element) {
                return;
            }
            completed.element = true;
            try {
                scanner.stopScan((ScanCallback) callbackRef.element);
            } catch (Exception ignored) {
                // The scan may already be stopped (Bluetooth turned off); the timeout is still reported.
            }
            onTimeout.invoke();
            return;
        }
        String cachedToken = (String) first;
        Context context = (Context) second;
        MethodChannel.Result result = (MethodChannel.Result) third;
        Integer statusCode = (Integer) fourth;
        Exception error = (Exception) fifth;
        if (cachedToken != null && !cachedToken.trim().isEmpty()) {
            result.success(cachedToken.trim());
            return;
        }
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("statusCode", statusCode);
        details.put("errorClass", error.getClass().getSimpleName());
        // 6003 is the same configuration-mismatch code NativeCallHelper.recordHuaweiTokenError records.
        String code = statusCode != null && statusCode == 6003 ? "HMS_CONFIGURATION_MISMATCH" : "HMS_TOKEN_ERROR";
        result.error(code, "Huawei token request failed.", details);
    }
}
