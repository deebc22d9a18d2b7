/*
 * Callback that closes a FenrerixCallActionActivity, removes its task and returns Unit. Both modes
 * behave the same way, and each skips the close when the activity is already finishing, so calling
 * it again does nothing further.
 */
package app.fenrerix.nativecall;

import android.os.Handler;

import app.fenrerix.app.FenrerixCallActionActivity;

public final class FinishActivityAction implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final FenrerixCallActionActivity activity;

    public FinishActivityAction(FenrerixCallActionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int mode = this.mode;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        FenrerixCallActionActivity fenrerixCallActionActivity = this.activity;
        switch (mode) {
            case 0: {
                Handler handler = FenrerixCallActionActivity.mainHandler;
                // The isFinishing guard stops a second finishAndRemoveTask call on an activity
                // that is already closing.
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
