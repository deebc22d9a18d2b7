package app.fenrerix.nativecall;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import app.fenrerix.app.MainActivity;
import io.flutter.plugin.common.MethodChannel;

import java.util.UUID;

/**
 * Opens a GATT connection to the supplied device. The timeout is armed before connectGatt, so it
 * runs even if the connection never calls back.
 */
public final class BleConnectAction implements kotlin.jvm.functions.Function1 {
    public final UUID $characteristicUuid;
    public final MainActivity $context;
    public final MethodChannel.Result $result;
    public final String $sessionId;
    public final UUID $serviceUuid;
    public final long $timeout;

    public BleConnectAction(long j, MainActivity mainActivity, MethodChannel.Result downloadCallback, UUID uuid, UUID uuid2, String str) {
        this.$timeout = j;
        this.$context = mainActivity;
        this.$result = downloadCallback;
        this.$serviceUuid = uuid;
        this.$characteristicUuid = uuid2;
        this.$sessionId = str;
    }

    @Override
    public final Object invoke(Object obj) {
        BluetoothDevice bluetoothDevice = (BluetoothDevice) obj;
        int i = MainActivity.ZERO;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bluetoothDevice, "device");
        final MethodChannel.Result downloadCallback = this.$result;
        final UUID uuid = this.$serviceUuid;
        final UUID uuid2 = this.$characteristicUuid;
        final String str = this.$sessionId;
        // The callback and the timeout share this main-looper handler and the same state objects,
        // so they run on the main thread and see each other's changes.
        Handler handler = new Handler(Looper.getMainLooper());
        final kotlin.jvm.internal.Ref.BooleanRef callState = new kotlin.jvm.internal.Ref.BooleanRef();
        final kotlin.jvm.internal.Ref.ObjectRef cameraHolder = new kotlin.jvm.internal.Ref.ObjectRef();
        GattCallback gattCallback = new GattCallback(callState, handler, cameraHolder, downloadCallback, uuid, uuid2, str);
        DispatchTask timeoutTask = new DispatchTask(callState, handler, cameraHolder, downloadCallback, 1);
        long j = this.$timeout;
        // Timeouts below 5000 ms are raised to 5000 ms.
        handler.postDelayed(timeoutTask, j < 5000 ? 5000L : j);
        // autoConnect is false, so this is a direct connect. Transport 2 is TRANSPORT_LE.
        cameraHolder.element = bluetoothDevice.connectGatt(this.$context, false, gattCallback, 2);
        return kotlin.Unit.INSTANCE;
    }
}
