package app.fenrerix.app;

import kotlin.collections.ArraysKt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

import app.camera.ValueMapper;

import app.fenrerix.nativecall.ClaimOutcome;
import app.fenrerix.nativecall.NativeCallHandler;
import app.fenrerix.nativecall.NativeCallUtils;
import app.fenrerix.nativecall.ReceiverResultFinisher;

public final class FenrerixCallActionReceiver extends BroadcastReceiver {
    public static final int NONE;

    static {
        NONE = 0;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (Intrinsics.areEqual(intent.getAction(), "app.fenrerix.app.notification.DECLINE_CALL")) {
            BroadcastReceiver.PendingResult pendingResult = goAsync();
            AtomicBoolean finished = new AtomicBoolean(false);
            try {
                String payloadJson = intent.getStringExtra("notification_payload");
                String identifier = "";
                Map map = NativeCallUtils.parseJsonStringMap(payloadJson == null ? "" : payloadJson);
                String callId = (String) map.get("callId");
                if (callId == null) {
                    callId = (String) map.get("call_id");
                }
                if (callId != null) {
                    identifier = callId;
                }
                if (identifier.length() == 0) {
                    NativeCallUtils.suppressCallNotification(context, identifier);
                    if (finished.compareAndSet(false, true)) {
                        pendingResult.finish();
                        return;
                    }
                } else {
                    // Falls back to the call id when no event id is present.
                    String eventId = (String) map.get("callEventId");
                    if (eventId == null) {
                        eventId = (String) map.get("call_event_id");
                        if (eventId == null) {
                            eventId = (String) map.get("eventId");
                            if (eventId == null) {
                                String snakeEventId = (String) map.get("event_id");
                                if (snakeEventId != null) {
                                    identifier = snakeEventId;
                                }
                            } else {
                                identifier = eventId;
                            }
                        } else {
                            identifier = eventId;
                        }
                    } else {
                        identifier = eventId;
                    }
                    Context applicationContext = context.getApplicationContext();
                    Intrinsics.checkNotNull(applicationContext);
                    ClaimOutcome outcome = NativeCallHandler.declineCall(applicationContext, identifier);
                    if (outcome != ClaimOutcome.ACQUIRED && outcome != ClaimOutcome.IDEMPOTENT) {
                        if (finished.compareAndSet(false, true)) {
                            pendingResult.finish();
                            return;
                        }
                    } else {
                        Pair[] fields = new Pair[3];
                        fields[0] = new Pair("stage", "LIFECYCLE_PROTECT_ENTERED");
                        fields[1] = new Pair("action", "decline");
                        Boolean entered = Boolean.TRUE;
                        fields[2] = new Pair("lifecycle_protect_entered", entered);
                        try {
                            Log.i("VornixCallActionTrace", ArraysKt.joinToString(fields, " ", "", "", -1, "...", new ValueMapper(9)));
                        } catch (Throwable t) {
                            ResultKt.createFailure(t);
                        }
                        NativeCallUtils.dispatchWithWakeLock(applicationContext, identifier, new ReceiverResultFinisher(finished, pendingResult, 0));
                    }
                }
            } catch (Exception e) {
                if (finished.compareAndSet(false, true)) {
                    pendingResult.finish();
                }
            }
        }
    }
}
