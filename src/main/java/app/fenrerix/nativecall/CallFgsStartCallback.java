/*
 * Turns a boolean outcome into a reply on a Flutter method-channel result, passing the call id and
 * video flag to PushTokenScheduler in either case.
 */
package app.fenrerix.nativecall;

import app.fenrerix.app.MainActivity;
import io.flutter.plugin.common.MethodChannel;

public final class CallFgsStartCallback implements kotlin.jvm.functions.Function1 {
    public final String $callId;
    public final MethodChannel.Result $channel;
    public final boolean $isVideo;

    public CallFgsStartCallback(String str, boolean z, MethodChannel.Result result) {
        this.$callId = str;
        this.$isVideo = z;
        this.$channel = result;
    }

    @Override
    public final Object invoke(Object obj) {
        boolean zBooleanValue = ((Boolean) obj).booleanValue();
        int i = MainActivity.ZERO;
        String str = this.$callId;
        boolean z = this.$isVideo;
        MethodChannel.Result result = this.$channel;
        // true answers the channel with Boolean.TRUE. false reports the reason native_start_failed
        // and answers with error code CALL_FGS_START_FAILED, with no message or details. Each
        // invoke replies once, since a Result may be answered only a single time.
        if (zBooleanValue) {
            PushTokenScheduler.logInfo("call_fgs.start_succeeded", new kotlin.Pair[]{new kotlin.Pair("call_id", str), new kotlin.Pair("is_video", Boolean.valueOf(z))});
            result.success(Boolean.TRUE);
        } else {
            PushTokenScheduler.logWarning("call_fgs.start_rejected", new kotlin.Pair[]{new kotlin.Pair("reason", "native_start_failed"), new kotlin.Pair("call_id", str), new kotlin.Pair("is_video", Boolean.valueOf(z))});
            result.error("CALL_FGS_START_FAILED", null, null);
        }
        return kotlin.Unit.INSTANCE;
    }
}
