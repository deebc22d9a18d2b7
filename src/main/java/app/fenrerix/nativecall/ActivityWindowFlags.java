/*
 * Static helpers that let the main and call-action activities appear above the lock screen and
 * switch the display on, each setting one window flag through an activity method that exists from
 * API 27.
 */
package app.fenrerix.nativecall;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.fenrerix.app.MainActivity;
import app.fenrerix.app.FenrerixCallActionActivity;

public abstract class ActivityWindowFlags {
    /**
     * Callers must check the platform level first, because these activity methods exist only from
     * API 27.
     */
    @RequiresApi(27)
    public static void showMainOverLockScreen(@NonNull final MainActivity activity) {
        activity.setShowWhenLocked(true);
    }

    @RequiresApi(27)
    public static void showCallActionOverLockScreen(@NonNull final FenrerixCallActionActivity activity) {
        activity.setShowWhenLocked(true);
    }

    @RequiresApi(27)
    public static void turnOnMainScreen(@NonNull final MainActivity activity) {
        activity.setTurnScreenOn(true);
    }

    @RequiresApi(27)
    public static void turnOnCallActionScreen(@NonNull final FenrerixCallActionActivity activity) {
        activity.setTurnScreenOn(true);
    }
}
