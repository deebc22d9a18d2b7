/*
 * Kotlin no-argument callback that answers a Flutter MethodChannel result in one of three fixed
 * ways, chosen by mode.
 */
package app.fenrerix.nativecall;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SuccessCallbackAdapter implements Function0<Unit> {
    public final int mode;
    public final MethodChannel.Result result;

    public SuccessCallbackAdapter(MethodChannel.Result resultCallback, int i) {
        this.mode = i;
        this.result = resultCallback;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        // Mode 0 replies success with false, mode 1 sends a BLE device not found error, and any
        // other mode sends a transfer cancelled error. Each call sends one reply, so invoke may
        // run at most once per result.
        switch (this.mode) {
            case 0:
                this.result.success(Boolean.FALSE);
                return Unit.INSTANCE;
            case 1:
                this.result.error("BLE_DEVICE_NOT_FOUND", "BLE device was not found nearby", null);
                return Unit.INSTANCE;
            default:
                this.result.error("TRANSFER_CANCELLED", "Media transfer was cancelled.", null);
                return Unit.INSTANCE;
        }
    }
}
