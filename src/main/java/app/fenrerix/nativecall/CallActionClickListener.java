/*
 * Handles a tap on a call screen button, choosing the behaviour by the mode given at construction:
 * mode 0 declines and any other value answers through the activity. Declining first asks
 * NativeCallHandler.declineCall to claim the decline for the activity's identifier. Only an
 * ACQUIRED or IDEMPOTENT claim writes a trace line and passes a closing callback to
 * NativeCallHelper.dispatchWithWakeLock. Any other outcome removes the activity's task at once.
 */
package app.fenrerix.nativecall;

import app.camera.ValueMapper;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import app.fenrerix.app.FenrerixCallActionActivity;

public final class CallActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 declines the call and every other value answers it.
     */
    public final int mode;
    public final FenrerixCallActionActivity activity;

    public CallActionClickListener(FenrerixCallActionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public final void onClick(View view) {
        int mode = this.mode;
        FenrerixCallActionActivity fenrerixCallActionActivity = this.activity;
        switch (mode) {
            case 0: {
                Handler handler = FenrerixCallActionActivity.mainHandler;
                int initMarker = NativeCallHandler.initMarker;
                Context applicationContext = fenrerixCallActionActivity.getApplicationContext();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                ClaimOutcome declineCall = NativeCallHandler.declineCall(applicationContext, fenrerixCallActionActivity.identifier);
                // Other claim outcomes send nothing, and the screen simply closes below.
                if (declineCall == ClaimOutcome.ACQUIRED || declineCall == ClaimOutcome.IDEMPOTENT) {
                    kotlin.Pair[] traceFields = {new kotlin.Pair("stage", "LIFECYCLE_PROTECT_ENTERED"), new kotlin.Pair("action", "decline"), new kotlin.Pair("lifecycle_protect_entered", Boolean.TRUE)};
                    // The trace is best effort: any Throwable thrown while building or writing the
                    // log line is caught and dropped, so the decline still goes ahead.
                    try {
                        Log.i("FenrerixCallActionTrace", kotlin.collections.ArraysKt.joinToString(traceFields, " ", "", "", -1, "...", new ValueMapper(9)));
                    } catch (Throwable e) {
                        kotlin.ResultKt.createFailure(e);
                    }
                    Context actionContext = fenrerixCallActionActivity.getApplicationContext();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(actionContext, "getApplicationContext(...)");
                    // The activity is not closed here. FinishActivityAction with mode 1 is passed
                    // as the callback, and it finishes the activity only if it is not already
                    // finishing.
                    NativeCallHelper.dispatchWithWakeLock(actionContext, fenrerixCallActionActivity.identifier, new FinishActivityAction(fenrerixCallActionActivity, 1));
                    return;
                }
                fenrerixCallActionActivity.finishAndRemoveTask();
                return;
            }
            default: {
                Handler handler = FenrerixCallActionActivity.mainHandler;
                fenrerixCallActionActivity.answerCall();
                return;
            }
        }
    }
}
