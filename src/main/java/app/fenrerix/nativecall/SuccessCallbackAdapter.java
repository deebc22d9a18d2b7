package app.fenrerix.nativecall;

import app.fenrerix.app.MainActivity;
import core.Unit;
import functions.ActionCallback;

/**
 * Maps a no-argument callback to a fixed result. Mode 0 succeeds with false, mode 1 reports BLE
 * not found, and any other mode reports a cancelled transfer.
 */
public final class SuccessCallbackAdapter implements ActionCallback {
    public final int mode;
    public final ResultCallback result;

    public SuccessCallbackAdapter(ResultCallback resultCallback, int i) {
        this.mode = i;
        this.result = resultCallback;
    }

    @Override // functions.ActionCallback
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                int i = MainActivity.ZERO;
                this.result.success(Boolean.FALSE);
                return Unit.INSTANCE;
            case 1:
                int i2 = MainActivity.ZERO;
                this.result.error("BLE_DEVICE_NOT_FOUND", "BLE device was not found nearby", null);
                return Unit.INSTANCE;
            default:
                this.result.error("TRANSFER_CANCELLED", "Media transfer was cancelled.", null);
                return Unit.INSTANCE;
        }
    }
}
