/*
 * Deferred callback on a MainActivity that consumes a pending notification action only if it still
 * matches the tag captured when the task was made. It clears the activity's pending id and sent
 * flag, and dispatches the tap only when the native removal call returns true and the activity is
 * still alive.
 */
package app.fenrerix.nativecall;

import android.content.Context;

import app.fenrerix.app.MainActivity;
import kotlin.jvm.functions.Function0;

public final class AutoInitTask implements Function0 {
    public final MainActivity activity;
    public final String expectedTag;
    public final boolean requiresPermissionCheck;

    public AutoInitTask(final MainActivity activity, final String expectedTag, final boolean requiresPermissionCheck) {
        this.activity = activity;
        this.expectedTag = expectedTag;
        this.requiresPermissionCheck = requiresPermissionCheck;
    }

    @Override
    public Object invoke() {
        // Só dispara se o MESMO tag ainda estiver pendente e não tiver sido enviado.
        if (kotlin.jvm.internal.Intrinsics.areEqual(activity.pendingNotificationActionId, expectedTag) && !activity.notificationTapSent) {
            boolean permissionGranted = false;
            // When no check is requested, permissionGranted stays false, so the state is cleared
            // but no tap is dispatched.
            if (requiresPermissionCheck) {
                final Context appContext = activity.getApplicationContext();
                permissionGranted = NativeCallHelper.removeNativeAction(appContext, expectedTag);
            }
            // The state is cleared whether or not dispatch follows, so a second run with the same
            // tag finds nothing pending and does nothing.
            activity.pendingNotificationActionId = null;
            activity.notificationTapSent = false;
            // A finishing or destroyed activity gets no tap.
            if (permissionGranted && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.dispatchPendingNotificationTap();
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
