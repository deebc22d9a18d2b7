/*
 * Closes the task of the currently tracked call action activity, but only when that activity
 * belongs to the given call key. It is a Runnable so that it can be posted to a handler. It reads
 * the activity through a static Reference that may be null or cleared, and either case ends the
 * run with no effect.
 */
package app.fenrerix.nativecall;

import app.fenrerix.app.FenrerixCallActionActivity;
import app.fenrerix.app.FenrerixHuaweiSystemCallActionActivity;

import java.lang.ref.Reference;

public final class CallActionFinisher implements Runnable {
    public final int kind;
    public final String callKey;

    public CallActionFinisher(String callKey, int kind) {
        this.kind = kind;
        this.callKey = callKey;
    }

    @Override
    public final void run() {
        // Kind 0 targets FenrerixCallActionActivity; every other kind targets the Huawei system
        // activity.
        switch (this.kind) {
            case 0:
                String token = this.callKey;
                Reference activityRef = FenrerixCallActionActivity.activityRef;
                // A null reference and a cleared referent both lead to the early return below.
                FenrerixCallActionActivity activity = activityRef != null ? (FenrerixCallActionActivity) activityRef.get() : null;
                if (activity == null) {
                    return;
                }
                // The activity matches when callKey equals either its provider or its identifier
                // field. An activity showing a different call is left open.
                if (!kotlin.jvm.internal.Intrinsics.areEqual(activity.provider, token)
                        && !kotlin.jvm.internal.Intrinsics.areEqual(activity.identifier, token)) {
                    activity = null;
                }
                if (activity == null) {
                    return;
                }
                activity.finishAndRemoveTask();
                return;
            default:
                String claimedId = this.callKey;
                Reference huaweiActivityRef = FenrerixHuaweiSystemCallActionActivity.activeActivity;
                FenrerixHuaweiSystemCallActionActivity huaweiActivity = huaweiActivityRef != null ? (FenrerixHuaweiSystemCallActionActivity) huaweiActivityRef.get() : null;
                if (huaweiActivity == null) {
                    return;
                }
                // The system action activity matches only on claimedId; any other value leaves it
                // running.
                if (!kotlin.jvm.internal.Intrinsics.areEqual(huaweiActivity.claimedId, claimedId)) {
                    huaweiActivity = null;
                }
                if (huaweiActivity == null) {
                    return;
                }
                huaweiActivity.finishAndRemoveTask();
                return;
        }
    }
}
