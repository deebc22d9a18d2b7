/*
 * Drives the sending of one journaled native call action and runs the callbacks waiting on a call.
 * dispatchPendingActions loads the current journal record and takes one of three paths. It hands
 * the record to a main-thread runnable according to its phase, or rechecks it once its recovery
 * deadline has passed, or checks the owner (and, for the verified-fallback origin, the capability)
 * before sending a JSON payload from a new thread. A rejected or oversized record gets a 403 or
 * 400 response applied, and the method then re-enters to load the journal again. pendingActionIds
 * and callbacksByEventId are both guarded by lock.
 */
package app.fenrerix.nativecall;

import app.camera.ValueMapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public abstract class CallActionDispatcher {
    /**
     * Main-looper handler that receives the runnables for the authorized-pending and
     * reconciliation-exhausted phases.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Callback lists keyed by a call key; in this file only completeMatchingCallbacks removes
     * entries, and it does so under lock.
     */
    public static final LinkedHashMap<String, List<kotlin.jvm.functions.Function0<kotlin.Unit>>> callbacksByEventId = new LinkedHashMap<>();
    /**
     * Action request ids whose send has been started. add under lock returns false for a
     * duplicate, which stops a second send; here an id is removed only on the oversized-payload
     * path.
     */
    public static final LinkedHashSet pendingActionIds = new LinkedHashSet();
    /**
     * Monitor guarding both pendingActionIds and callbacksByEventId.
     */
    public static final Object lock = new Object();

    /**
     * Precondition: context is non-null, which is checked. Everything after this uses the
     * application context, so no activity is held by the posted runnables or the sender thread.
     */
    public static void dispatchPendingActions(Context context) {
        try {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
            Context applicationContext = context.getApplicationContext();
            long now = System.currentTimeMillis();
            kotlin.jvm.internal.Intrinsics.checkNotNull(applicationContext);
            // loadRecord is given the current time; a null result means there is no journal
            // record, and nothing is done.
            NativeCallActionJournal record = NativeCallActionKt.loadRecord(now, applicationContext);
            if (record == null) {
                return;
            }
            // An already authorized action is not sent here; it is handed to
            // NativeCallActionDispatcher on the main thread, with 0 as its last argument.
            if (record.phase == CallPhase.AUTHORIZED_PENDING_DISPATCH) {
                String actionRequestId = record.actionRequestId;
                mainHandler.post(new NativeCallActionDispatcher(applicationContext, actionRequestId, 0));
                return;
            }
            // Exhausted reconciliation goes to DispatchRunnable kind 2 on the main thread, again
            // without a send.
            if (record.phase == CallPhase.RECONCILIATION_EXHAUSTED) {
                mainHandler.post(new DispatchRunnable(2, applicationContext, record));
                return;
            }
            // Once the recovery deadline has passed, no send happens; a deadline equal to now
            // counts as passed (deadline 1000, now 1000 takes this branch). The record is re-read
            // from the state preferences under IncomingCallNotifier.stateLock. Only a reloaded
            // record that is now in RECONCILIATION_EXHAUSTED is posted.
            if (record.recoveryDeadlineMs <= now) {
                String actionRequestId = record.actionRequestId;
                CallStateLookup callStateLookup = new CallStateLookup(now, actionRequestId, 1);
                Object loaded;
                synchronized (IncomingCallNotifier.stateLock) {
                    SharedPreferences sharedPreferences = applicationContext.getApplicationContext().getSharedPreferences("fenrerix_native_call_state_v1", Context.MODE_PRIVATE);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sharedPreferences, "preferences(...)");
                    loaded = callStateLookup.load(sharedPreferences);
                }
                NativeCallActionJournal reloaded = (NativeCallActionJournal) loaded;
                if ((reloaded != null ? reloaded.phase : null) == CallPhase.RECONCILIATION_EXHAUSTED) {
                    mainHandler.post(new DispatchRunnable(2, applicationContext, reloaded));
                }
                return;
            }
            // Only the identity that owns the recorded action may dispatch it.
            NativeCallActionOwnerIdentity owner = NativeCallHelper.readUserCredentials(applicationContext);
            // Rejected unless the identity is complete and its owner digest token matches the
            // recorded ownerBinding under constantTimeEquals. Because && short-circuits, an
            // incomplete identity is rejected without computing the digest.
            boolean rejected = !(owner.isComplete() && NativeCallActionKt.constantTimeEquals(owner.ownerDigestToken(), record.ownerBinding));
            // Fallback-origin records must also carry a capability that verifies against the
            // stored registration state at claimedAtMs. The stored capability text is given the
            // URI prefix before it is verified.
            if (!rejected && record.origin.equals("huawei_verified_fallback")) {
                Base64.Decoder urlDecoder = CallCapabilityVerifier.urlDecoder;
                VerifyResult verifyResult = CallCapabilityVerifier.verifyCallCapability("fenrerix-huawei-call://cap/" + record.capability, NativeCallHelper.readHuaweiRegistrationState(applicationContext), record.claimedAtMs, 8);
                if (verifyResult instanceof Valid) {
                    HuaweiFallbackCapability capability = ((Valid) verifyResult).capability;
                    // A valid capability must name the same action, callId and callEventId as the
                    // record; its other fields are not compared here.
                    if (!kotlin.jvm.internal.Intrinsics.areEqual(capability.action, record.action) || !kotlin.jvm.internal.Intrinsics.areEqual(capability.callId, record.callId) || !kotlin.jvm.internal.Intrinsics.areEqual(capability.callEventId, record.callEventId)) {
                        rejected = true;
                    }
                } else {
                    rejected = true;
                }
            }
            // A rejected record is answered with 403 and an empty body. The recursive call then
            // loads the journal again and acts on the record that applyResponse leaves behind.
            if (rejected) {
                NativeCallActionKt.applyResponse(applicationContext, record.actionRequestId, new NativeHttpResponse(403, ""), now);
                dispatchPendingActions(applicationContext);
                return;
            }
            synchronized (lock) {
                // A second call for an id that is already in flight returns here, so concurrent
                // triggers start only one sender thread.
                if (!pendingActionIds.add(record.actionRequestId)) {
                    return;
                }
            }
            // The payload carries contractVersion "2", the request id, the attempt ordinal, the
            // action and the callId; callEventId is not sent.
            JSONObject payload = new JSONObject().put("contractVersion", "2").put("actionRequestId", record.actionRequestId).put("attemptOrdinal", record.attemptOrdinal).put("action", record.action).put("callId", record.callId);
            if (record.capability.length() > 0) {
                payload.put("capability", record.capability);
            }
            String payloadText = payload.toString();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(payloadText, "toString(...)");
            Charset charset = StandardCharsets.UTF_8;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(charset, "UTF_8");
            byte[] bytes = payloadText.getBytes(charset);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            // The limit counts UTF-8 bytes, not characters: a 2049-byte body is answered with 400,
            // while a 2048-byte body still goes out. The id is released first so that the dedup
            // set doesn't block a later attempt.
            if (bytes.length > 2048) {
                synchronized (lock) {
                    pendingActionIds.remove(record.actionRequestId);
                }
                NativeCallActionKt.applyResponse(applicationContext, record.actionRequestId, new NativeHttpResponse(400, ""), now);
                dispatchPendingActions(applicationContext);
                return;
            }
            // The trace line is these three pairs joined by single spaces, each rendered through
            // ValueMapper(9).
            kotlin.Pair[] traceFields = {new kotlin.Pair("stage", "DISPATCH_STARTED"), new kotlin.Pair("action", record.action), new kotlin.Pair("dispatch_started", Boolean.TRUE)};
            // A logging failure is passed to kotlin.ResultKt.createFailure so dispatch still starts.
            try {
                Log.i("FenrerixCallActionTrace", kotlin.collections.ArraysKt.joinToString(traceFields, " ", "", "", -1, "...", new ValueMapper(9)));
            } catch (Throwable error) {
                kotlin.ResultKt.createFailure(error);
            }
            Set presentedEventTypes = PushReceiptManager.presentedEventTypes;
            // The sent request's outcome goes to ResultCallback kind 0. TaskRunnable kind 4
            // performs the send on a new thread, so the caller doesn't wait for it.
            ResultCallback resultHandler = new ResultCallback(0, applicationContext, record);
            Context threadContext = applicationContext.getApplicationContext();
            new Thread(new TaskRunnable(payload, resultHandler, threadContext, 4)).start();
        } catch (Throwable error) {
            // Any failure, checked or unchecked, reaches the caller as the original throwable.
            throw sneakyThrow(error);
        }
    }

    /**
     * Runs and removes every callback whose key matches the call identity, per matchesCallIdentity
     * with the key passed as both of its last arguments. Keys are collected first and removed in a
     * second loop, because removing while iterating keySet would throw
     * ConcurrentModificationException. Callbacks are copied out and invoked on the calling thread
     * after lock is released. Each one runs once, because its list has already been removed. If no
     * key matches, nothing runs.
     */
    public static void completeMatchingCallbacks(String callEventId, String callId) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callEventId, "callEventId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callId, "callId");
        ArrayList<kotlin.jvm.functions.Function0> callbacks = new ArrayList();
        synchronized (lock) {
            Set keys = callbacksByEventId.keySet();
            ArrayList matchingKeys = new ArrayList();
            for (Object candidate : keys) {
                String key = (String) candidate;
                if (NativeCallHelper.matchesCallIdentity(callEventId, callId, key, key)) {
                    matchingKeys.add(candidate);
                }
            }
            for (Object key : matchingKeys) {
                List list = (List) callbacksByEventId.remove(key);
                if (list == null) {
                    list = kotlin.collections.EmptyList.INSTANCE;
                }
                kotlin.collections.CollectionsKt.toCollection((Iterable) list, callbacks);
            }
        }
        for (kotlin.jvm.functions.Function0 callback : callbacks) {
            callback.invoke();
        }
    }

    // The same members under the names some callers use.
    public static final Handler handler = mainHandler;

    public static void dispatchPending(Context context) {
        dispatchPendingActions(context);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
