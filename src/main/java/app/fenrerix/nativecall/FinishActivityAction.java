package app.fenrerix.nativecall;

import android.os.Handler;

import app.fenrerix.app.FenrerixCallActionActivity;

/**
 * Finishes the activity and removes its task. Mode 0 and every other mode behave the same way.
 */
public final class FinishActivityAction implements k5.a_2 {
    public final int mode;
    public final FenrerixCallActionActivity activity;

    public FinishActivityAction(FenrerixCallActionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object h() {
        int mode = this.mode;
        X4.k_2 unit = X4.k_2.a;
        FenrerixCallActionActivity fenrerixCallActionActivity = this.activity;
        switch (mode) {
            case 0: {
                Handler handler = FenrerixCallActionActivity.mainHandler;
                // Skips the call when the activity is already finishing, so running this twice
                // finishes it only once.
                if (!fenrerixCallActionActivity.isFinishing()) {
                    fenrerixCallActionActivity.finishAndRemoveTask();
                }
                return unit;
            }
            default: {
                Handler handler = FenrerixCallActionActivity.mainHandler;
                if (!fenrerixCallActionActivity.isFinishing()) {
                    fenrerixCallActionActivity.finishAndRemoveTask();
                }
                return unit;
            }
        }
    }
}
