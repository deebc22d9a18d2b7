package app.fenrerix.nativecall;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;

import io.flutter.plugin.common.MethodChannel;

/**
 * Ends a BLE command that took too long: unless the GATT callback already replied, it marks the
 * command done, closes the connection (if one was opened) and replies with BLE_TIMEOUT.
 */
public final class TimeoutTask implements Runnable {
    public final kotlin.jvm.internal.Ref.BooleanRef done;
    public final Handler handler;
    public final kotlin.jvm.internal.Ref.ObjectRef gattHolder;
    public final MethodChannel.Result result;
    public final int kind;

    public TimeoutTask(kotlin.jvm.internal.Ref.BooleanRef done, Handler handler, kotlin.jvm.internal.Ref.ObjectRef gattHolder, MethodChannel.Result result, int kind) {
        this.done = done;
        this.handler = handler;
        this.gattHolder = gattHolder;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (done.element) {
            return;
        }
        done.element = true;
        BluetoothGatt gatt = (BluetoothGatt) gattHolder.element;
        if (gatt != null) {
            try {
                gatt.close();
            } catch (Exception ignored) {
            }
        }
        result.error("BLE_TIMEOUT", "BLE command timed out", null);
    }
}
