/*
 * Runnable with two jobs chosen by mode. In mode 0 it settles the authorized action for
 * actionRequestId from the native call state preferences and queues it as JSON in the pending
 * native call actions store. After a successful commit it broadcasts readiness, emits an answered
 * or declined event, opens MainActivity for answers, stops the call presentation, posts a finisher
 * for the system call action screen and marks the action dispatched. Any other mode flushes the
 * push receipt queue for the id and schedules a token upload when the flush reports RETRY or
 * WAITING_FOR_LOGIN. Each preferences store is read and written only while holding its own lock.
 */
package app.fenrerix.nativecall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import app.fenrerix.app.MainActivity;
import app.fenrerix.app.FenrerixHuaweiSystemCallActionActivity;
import app.fenrerix.app.FenrerixPushTokenUploadJobService;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NativeCallActionDispatcher implements Runnable {
    /**
     * Mode 0 delivers a settled call action, and every other value flushes push receipts instead.
     */
    public final int mode;
    public final Context context;
    /**
     * In mode 0 this names the action request to settle and mark dispatched. In the other mode it
     * is the id handed to the receipt flush and to the upload scheduling.
     */
    public final String actionRequestId;

    public NativeCallActionDispatcher(Context context, String actionRequestId, int mode) {
        this.mode = mode;
        this.context = context;
        this.actionRequestId = actionRequestId;
    }

    public final void run() {
        boolean alreadyQueued;
        boolean commit;
        int mode = this.mode;
        String id = this.actionRequestId;
        Context context = this.context;
        switch (mode) {
            case 0:
                kotlin.text.Regex pattern = NativeCallActionKt.tokenPattern;
                long currentTimeMillis = System.currentTimeMillis();
                PendingActionLookup lookup = new PendingActionLookup(currentTimeMillis, id, 0);
                Object obj;
                // Settling happens under IncomingCallNotifier.stateLock, the same lock held when
                // markDispatched runs on these preferences further down.
                synchronized (IncomingCallNotifier.stateLock) {
                    SharedPreferences statePrefs = context.getApplicationContext().getSharedPreferences("fenrerix_native_call_state_v1", Context.MODE_PRIVATE);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(statePrefs, "preferences(...)");
                    obj = lookup.settleAuthorized(statePrefs);
                }
                kotlin.Pair pair = (kotlin.Pair) obj;
                // A null pair means nothing authorized was settled for this id, and the run ends
                // without scheduling a retry.
                if (pair != null) {
                    NativeCallActionJournal nativeCallActionJournal = (NativeCallActionJournal) pair.getFirst();
                    NativeCallRecord nativeCallRecord = (NativeCallRecord) pair.getSecond();
                    int initMarker = NativeCallHandler.NONE;
                    String action = nativeCallActionJournal.action;
                    String requestId = nativeCallActionJournal.actionRequestId;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(nativeCallRecord, "record");
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
                    Context applicationContext = context.getApplicationContext();
                    kotlin.jvm.internal.Intrinsics.checkNotNull(applicationContext);
                    Map event = nativeCallRecord.toEventMap();
                    // If the request id is blank after trimming, nothing is queued and control
                    // falls through to the one-second retry with CallActionTask mode 4.
                    String trimmedId = kotlin.text.StringsKt.trim(requestId).toString();
                    if (trimmedId.length() != 0) {
                        JSONObject actionEntry = new JSONObject(event);
                        try {
                            actionEntry.put("notification_action", action).put("native_action_id", trimmedId).put("native_action_stored_at", System.currentTimeMillis());
                        } catch (JSONException e) {
                            // JSONException is checked, so rethrow raises it unchanged without
                            // wrapping it.
                            throw rethrow(e);
                        }
                        synchronized (NativeCallHelper.nativeActionLock) {
                            SharedPreferences nativeActionPrefs = NativeCallHelper.getNativeActionPrefs(applicationContext);
                            Object parsed;
                            try {
                                // A missing key yields "[]". A stored null becomes an empty
                                // string, which JSONArray rejects, so that case also ends as an
                                // empty queue through the failure branch below.
                                String string = nativeActionPrefs.getString("pending_native_call_actions", "[]");
                                if (string == null) {
                                    string = "";
                                }
                                parsed = new JSONArray(string);
                            } catch (Throwable th) {
                                parsed = kotlin.ResultKt.createFailure(th);
                            }
                            // Unparseable stored JSON is replaced by an empty array instead of
                            // failing the action.
                            JSONArray storedActions = (JSONArray) (parsed instanceof kotlin.Result.Failure ? new JSONArray() : parsed);
                            JSONArray keptActions = new JSONArray();
                            // Only the last 15 stored actions are looked at; expired ones are dropped.
                            int length = storedActions.length() - 15;
                            // Example: with 20 stored entries the start index is 5, so indices 5
                            // to 19 are examined. With 10 entries the index clamps to 0 and all of
                            // them are read.
                            if (length < 0) {
                                length = 0;
                            }
                            for (int index = length; index < storedActions.length(); index++) {
                                JSONObject entry = storedActions.optJSONObject(index);
                                if (entry != null) {
                                    // Both key spellings are accepted. The camelCase key is read
                                    // only when the snake_case value is blank.
                                    String expiresAt = entry.optString("expires_at");
                                    if (kotlin.text.StringsKt.isBlank(expiresAt)) {
                                        expiresAt = entry.optString("expiresAt");
                                    }
                                    if (!NotificationPrefs.isExpired(expiresAt)) {
                                        keptActions.put(entry);
                                    }
                                }
                            }
                            // Looks for a kept entry with the same native_action_id, so running
                            // twice for one request queues that entry only once.
                            kotlin.ranges.IntRange until = kotlin.ranges.RangesKt.until(0, keptActions.length());
                            if (until.isEmpty()) {
                                alreadyQueued = false;
                            } else {
                                Iterator it = until.iterator();
                                alreadyQueued = false;
                                while (it.hasNext()) {
                                    JSONObject queued = keptActions.optJSONObject(((kotlin.collections.IntIterator) it).nextInt());
                                    if (kotlin.jvm.internal.Intrinsics.areEqual(queued != null ? queued.optString("native_action_id") : null, trimmedId)) {
                                        alreadyQueued = true;
                                        break;
                                    }
                                }
                            }
                            if (!alreadyQueued) {
                                keptActions.put(actionEntry);
                            }
                            // commit writes synchronously and reports success. A false result
                            // skips every step below and takes the one-second retry with
                            // CallActionTask mode 4.
                            commit = nativeActionPrefs.edit().putString("pending_native_call_actions", keptActions.toString()).commit();
                        }
                        if (commit) {
                            Intent intent = new Intent("app.fenrerix.app.NATIVE_CALL_ACTION_READY");
                            String packageName = applicationContext.getPackageName();
                            // setPackage restricts the broadcast to this application's own
                            // package.
                            applicationContext.sendBroadcast(intent.setPackage(packageName));
                            CallEventStreamHandler eventStream = CallEventStreamHandler.INSTANCE;
                            // Only the action "answer" maps to answered. Every other action string
                            // maps to declined.
                            CallEventStreamHandler.sendEvent(nativeCallRecord, action.equals("answer") ? "answered" : "declined");
                            String identifier = nativeCallRecord.callEventId;
                            if (kotlin.text.StringsKt.isBlank(identifier)) {
                                identifier = nativeCallRecord.callId;
                            }
                            if (action.equals("answer")) {
                                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(identifier, "identifier");
                            } else {
                                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(identifier, "identifier");
                            }
                            if (action.equals("answer")) {
                                // Answering also opens MainActivity, with extras for the handoff
                                // flag and the call's id and type.
                                Intent answerIntent = new Intent(applicationContext, (Class<?>) MainActivity.class);
                                answerIntent.addFlags(872415232);
                                answerIntent.putExtra("native_answer_handoff", true);
                                answerIntent.putExtra("native_answer_call_id", nativeCallRecord.callId);
                                answerIntent.putExtra("native_answer_call_type", nativeCallRecord.callType);
                                applicationContext.startActivity(answerIntent);
                            }
                            // The presentation is stopped for every action, not only for declines.
                            NativeCallHandler.stopPresentation(applicationContext, nativeCallRecord.callId, nativeCallRecord.toEventMap());
                            Handler systemHandler = FenrerixHuaweiSystemCallActionActivity.mainHandler;
                            String callId = nativeCallRecord.callId;
                            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callId, "callId");
                            String trimmedCallId = kotlin.text.StringsKt.trim(callId).toString();
                            // A call id that is blank after trimming skips posting the finisher
                            // for the system call action screen.
                            if (trimmedCallId.length() != 0) {
                                FenrerixHuaweiSystemCallActionActivity.mainHandler.post(new CallActionFinisher(trimmedCallId, 1));
                            }
                            kotlin.text.Regex storePattern = NativeCallActionKt.tokenPattern;
                            // Marking the action dispatched runs under the same state lock used
                            // for settling above.
                            DispatchedMarker check = new DispatchedMarker(id, 1);
                            Object stored;
                            synchronized (IncomingCallNotifier.stateLock) {
                                SharedPreferences statePrefs = context.getApplicationContext().getSharedPreferences("fenrerix_native_call_state_v1", Context.MODE_PRIVATE);
                                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(statePrefs, "preferences(...)");
                                stored = check.markDispatched(statePrefs);
                            }
                            // Once the action is marked, the callbacks matching the journal's ids
                            // are completed and pending actions are dispatched again. If marking
                            // fails, CallActionTask mode 3 retries after one second.
                            if ((Boolean) stored) {
                                Object lock = CallActionDispatcher.lock;
                                CallActionDispatcher.completeMatchingCallbacks(nativeCallActionJournal.callEventId, nativeCallActionJournal.callId);
                                CallActionDispatcher.dispatchPendingActions(context);
                                return;
                            }
                            CallActionDispatcher.mainHandler.postDelayed(new CallActionTask(context, 3), 1000);
                            return;
                        }
                    }
                    CallActionDispatcher.mainHandler.postDelayed(new CallActionTask(context, 4), 1000);
                    return;
                }
                return;
            default:
                // Only RETRY and WAITING_FOR_LOGIN lead to a scheduled token upload. Every other
                // outcome ends the run.
                PushUploadOutcome flushReceiptQueue = PushReceiptManager.flushReceiptQueue(context, id);
                if (flushReceiptQueue == PushUploadOutcome.RETRY || flushReceiptQueue == PushUploadOutcome.WAITING_FOR_LOGIN) {
                    int serviceInitMarker = FenrerixPushTokenUploadJobService.jobId;
                    PushTokenScheduler.scheduleTokenUpload(context, id);
                    return;
                }
                return;
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
