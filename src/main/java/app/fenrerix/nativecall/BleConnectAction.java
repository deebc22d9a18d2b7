/*
 * Opens a direct GATT connection over the LE transport to the Bluetooth device passed to invoke,
 * and arms a timeout for it, both tied to one Flutter method-channel result. The constructor
 * captures the timeout, activity, result, service and characteristic UUIDs and command. invoke
 * gives the same done flag, GATT holder and result to both the GATT callback and the delayed
 * timeout task. The timeout is posted before connectGatt is called.
 */
package app.fenrerix.nativecall;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import app.fenrerix.app.MainActivity;
import io.flutter.plugin.common.MethodChannel;

import java.util.UUID;

public final class BleConnectAction implements kotlin.jvm.functions.Function1 {
    public final UUID $characteristicUuid;
    public final MainActivity $context;
    public final MethodChannel.Result $result;
    public final String $command;
    public final UUID $serviceUuid;
    public final long $timeout;

    public BleConnectAction(long j, MainActivity mainActivity, MethodChannel.Result result, UUID uuid, UUID uuid2, String str) {
        this.$timeout = j;
        this.$context = mainActivity;
        this.$result = result;
        this.$serviceUuid = uuid;
        this.$characteristicUuid = uuid2;
        this.$command = str;
    }

    @Override
    public final Object invoke(Object obj) {
        BluetoothDevice bluetoothDevice = (BluetoothDevice) obj;
        int i = MainActivity.ZERO;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bluetoothDevice, "device");
        final MethodChannel.Result result = this.$result;
        final UUID uuid = this.$serviceUuid;
        final UUID uuid2 = this.$characteristicUuid;
        final String command = this.$command;
        Handler handler = new Handler(Looper.getMainLooper());
        // These mutable boxes let the callback and the task read and write the same flag and GATT
        // handle after invoke has returned.
        final kotlin.jvm.internal.Ref.BooleanRef done = new kotlin.jvm.internal.Ref.BooleanRef();
        final kotlin.jvm.internal.Ref.ObjectRef gattHolder = new kotlin.jvm.internal.Ref.ObjectRef();
        GattCallback gattCallback = new GattCallback(done, handler, gattHolder, result, uuid, uuid2, command);
        DispatchTask timeoutTask = new DispatchTask(done, handler, gattHolder, result, 1);
        long j = this.$timeout;
        // Timeouts under 5000 ms are raised to 5000, so a requested 2000 waits 5000 while 8000
        // stays 8000. The task runs on the main looper's thread.
        handler.postDelayed(timeoutTask, j < 5000 ? 5000L : j);
        // autoConnect is false, so this is a direct connect.
        gattHolder.element = bluetoothDevice.connectGatt(this.$context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        return kotlin.Unit.INSTANCE;
    }
}
