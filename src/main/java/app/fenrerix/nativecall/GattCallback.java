package app.fenrerix.nativecall;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;

import app.fenrerix.app.MainActivity;
import io.flutter.plugin.common.MethodChannel;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Writes one Nordic UART command: connect, discover services, then write the command's UTF-8
 * bytes to the RX characteristic. The first outcome wins through the shared done flag, which the
 * timeout (BleConnectAction's DispatchTask, opcode 1) posted on the same handler also uses; every
 * callback runs its reply on that handler.
 */
public final class GattCallback extends BluetoothGattCallback {
    public final kotlin.jvm.internal.Ref.BooleanRef done;
    public final Handler handler;
    public final kotlin.jvm.internal.Ref.ObjectRef gattHolder;
    public final MethodChannel.Result result;
    public final UUID serviceUuid;
    public final UUID rxUuid;
    public final String command;

    public GattCallback(kotlin.jvm.internal.Ref.BooleanRef done, Handler handler, kotlin.jvm.internal.Ref.ObjectRef gattHolder, MethodChannel.Result result, UUID serviceUuid, UUID rxUuid, String command) {
        this.done = done;
        this.handler = handler;
        this.gattHolder = gattHolder;
        this.result = result;
        this.serviceUuid = serviceUuid;
        this.rxUuid = rxUuid;
        this.command = command;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            if (!gatt.discoverServices()) {
                finish(gatt, "BLE_DISCOVERY_FAILED", "Service discovery could not start");
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            finish(gatt, "BLE_DISCONNECTED", "Device disconnected (status " + status + ")");
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? gatt.getService(serviceUuid) : null;
        if (service == null) {
            finish(gatt, "BLE_SERVICE_NOT_FOUND", "Service " + serviceUuid + " not found");
            return;
        }
        BluetoothGattCharacteristic rx = service.getCharacteristic(rxUuid);
        if (rx == null) {
            finish(gatt, "BLE_CHARACTERISTIC_NOT_FOUND", "RX characteristic " + rxUuid + " not found");
            return;
        }
        rx.setValue(command.getBytes(StandardCharsets.UTF_8));
        rx.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (!gatt.writeCharacteristic(rx)) {
            finish(gatt, "BLE_WRITE_FAILED", "Write could not start");
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            finish(gatt, null, null);
        } else {
            finish(gatt, "BLE_WRITE_FAILED", "Write failed (status " + status + ")");
        }
    }

    /**
     * Replies once on the handler: success when code is null, else through MainActivity.failBleConnection,
     * the path the timeout (DispatchTask opcode 1) also takes. Either way the timeout is cancelled and
     * the connection closed.
     */
    private void finish(BluetoothGatt gatt, String code, String message) {
        handler.post(() -> {
            if (code != null) {
                MainActivity.failBleConnection(done, handler, gattHolder, result, code, message);
                return;
            }
            if (done.element) {
                return;
            }
            done.element = true;
            handler.removeCallbacksAndMessages(null);
            try {
                gatt.close();
            } catch (Exception ignored) {
            }
            result.success(true);
        });
    }
}
