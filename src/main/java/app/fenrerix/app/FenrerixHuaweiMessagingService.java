/*
 * Receives Huawei HMS push callbacks and turns them into native call and notification handling for
 * the app. Token callbacks are recorded through NativeCallHelper and stored only while "huawei" is
 * the selected provider; token errors are recorded without that check. Each data message is
 * checked against the selected provider and classified by event type. Call events, and messages
 * carrying signature fields, are verified, and the message then takes one of these paths:
 * rejection, terminal call-state transition, incoming-call coordination, or notification
 * presentation, with chat ids recorded first for chat-like types. State is kept in several
 * SharedPreferences files, guarded by NativeCallHelper.runtimeLock or
 * IncomingCallNotifier.stateLock. Delayed presentation posts a DispatchTask to the main looper
 * after 750 ms.
 */
package app.fenrerix.app;

import app.camera.ValueMapper;

import app.fenrerix.nativecall.NativeCallRecord;
import app.fenrerix.nativecall.IncomingCallNotifier;
import app.fenrerix.nativecall.CallState;
import app.fenrerix.nativecall.PushReceiptManager;
import app.fenrerix.nativecall.NativeCallHandler;
import app.fenrerix.nativecall.NativeIncomingCallCoordinatorResult;
import app.fenrerix.nativecall.PushTokenStore;
import app.fenrerix.nativecall.RuntimeSnapshot;
import app.fenrerix.nativecall.PresentationDecision;
import app.fenrerix.nativecall.TraceSupport;
import app.fenrerix.nativecall.NativeCallTelemetryEventType;
import app.fenrerix.nativecall.PushTokenScheduler;
import app.fenrerix.nativecall.NativeCallTelemetryOutcome;
import app.fenrerix.nativecall.NativeCallTelemetryReasonCode;
import app.fenrerix.nativecall.CallEventStreamHandler;
import app.fenrerix.nativecall.CallEvent;
import app.fenrerix.nativecall.RejectionReason;
import app.fenrerix.nativecall.CallEventNames;
import app.fenrerix.nativecall.EcKeys;
import app.fenrerix.nativecall.NativeCallPushSignaturePolicy;
import app.fenrerix.nativecall.UnsignedResult;
import app.fenrerix.nativecall.VerificationResult;
import app.fenrerix.nativecall.SignatureInvalid;
import app.fenrerix.nativecall.NotificationPrefs;
import app.fenrerix.nativecall.VerifiedKey;
import app.fenrerix.nativecall.DispatchTask;
import app.fenrerix.nativecall.NativeCallHelper;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Huawei Push Service - Reçoit notifications HMS et affiche notifications natives
 */
public final class FenrerixHuaweiMessagingService extends HmsMessageService {

    public static final int INITIAL_VALUE;

    /**
     * Terminal call event names. Membership sends a message whose verified or matched event type
     * is in this set down the terminal branch of onMessageReceived, and it keeps these types out
     * of the generic receipt sent for ordinary messages. Both "call_missed" and "missed_call" are
     * listed, so either spelling counts as terminal.
     */
    public final Set<String> callEventTypes = ArraysKt.toSet(new String[]{
            "call_answered",
            "call_declined",
            "call_missed",
            "missed_call",
            "call_timeout",
            "call_ended",
            "call_cancelled",
            "group_ended",
    });

    static {
        INITIAL_VALUE = 0;
    }

    /**
     * Shared body of both onNewToken overloads; source only labels which callback fired. If Huawei
     * is not the selected provider, the token is only logged and dropped. A blank token is
     * recorded as blank and not stored. Otherwise success is recorded and the token is persisted
     * twice: trimmed in "fenrerix_push", then as received through PushTokenStore.
     */
    public final void handleNewToken(String token, String source) {
        Context context = this;
        if (!NativeCallHelper.isSelectedProvider(context, "huawei")) {
            PushTokenScheduler.logInfo("hms.token.ignored", new Pair<>("reason", "provider_not_selected"), new Pair<>("source", source));
            return;
        }
        // The timeout flag is true only when the stored callback state is exactly "timeout"; a
        // missing value or any other string gives false. The same flag is passed to every recorder
        // call.
        boolean timeout = Intrinsics.areEqual(getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getString("flutter.huawei_token_callback_state", null), "timeout");
        boolean hasToken = !StringsKt.isBlank(token);
        if (!hasToken) {
            NativeCallHelper.recordHuaweiTokenBlank(context, source, timeout);
            return;
        }
        NativeCallHelper.recordHuaweiTokenSuccess(context, token, source, timeout);
        // The copy in "fenrerix_push" is trimmed, so " abc " is saved as "abc", while
        // PushTokenStore below receives the untrimmed token.
        String trimmed = StringsKt.trim(token).toString();
        if (trimmed.length() != 0) {
            getSharedPreferences("fenrerix_push", Context.MODE_PRIVATE).edit().putString("huawei_push_token", trimmed).apply();
        }
        PushTokenStore.storeToken(context, token);
    }

    /**
     * Fallback used when the user is logged out or the event's category is disabled. If HMS did
     * not display a notification itself, the decision is only logged as suppressed. Otherwise the
     * HMS incoming notifications are cancelled, and a DispatchTask carrying a payload copy, a
     * runtime snapshot and the reason is posted to the main looper 750 ms later.
     */
    public final void deliverMessage(LinkedHashMap<String, String> data, boolean systemNotificationDisplayed, String reason) {
        if (!systemNotificationDisplayed) {
            IncomingCallNotifier.logSuppressedDecision(this, data, "huawei", reason);
            return;
        }
        NativeCallHelper.cancelIncomingNotifications(this, data);
        Context ctx = getApplicationContext();
        // The delayed task gets its own map copy, so it is not tied to the caller's mutable
        // LinkedHashMap after this method returns.
        Map<String, String> dataCopy = MapsKt.toMap(data);
        RuntimeSnapshot runtimeSnapshot;
        // Reading the runtime state under runtimeLock keeps the snapshot consistent with other
        // code that writes that state under the same lock.
        synchronized (NativeCallHelper.runtimeLock) {
            runtimeSnapshot = NativeCallHelper.readNativeRuntimeState(ctx);
        }
        new Handler(Looper.getMainLooper()).postDelayed(new DispatchTask(dataCopy, runtimeSnapshot, reason, ctx, 3), 750L);
    }

    /**
     * Appelé quand un nouveau token Huawei est généré
     * VÉRIFIE si Huawei est sélectionnné comme provider
     */
    @Override
    public final void onNewToken(String token) {
        this.handleNewToken(token, "onNewToken");
    }

    /**
     * The extras bundle is ignored; only the source label differs from the single-argument
     * overload.
     */
    @Override
    public final void onNewToken(String token, Bundle extras) {
        this.handleNewToken(token, "onNewTokenBundle");
    }

    /**
     * Both onTokenError overloads funnel into reportTokenError, differing only in the source
     * label.
     */
    @Override
    public final void onTokenError(Exception error) {
        this.reportTokenError("onTokenError", error);
    }

    @Override
    public final void onTokenError(Exception error, Bundle extras) {
        this.reportTokenError("onTokenErrorBundle", error);
    }

    /**
     * Records a token failure. Unlike handleNewToken, it runs whatever provider is selected. The
     * HMS status code is taken only when the error is an ApiException, otherwise null, and it is
     * passed in both code positions together with the exception's simple class name.
     */
    public final void reportTokenError(String source, Exception error) {
        Context context = this;
        ApiException apiException = error instanceof ApiException ? (ApiException) error : null;
        Integer statusCode = apiException != null ? apiException.getStatusCode() : null;
        boolean timeout = Intrinsics.areEqual(getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getString("flutter.huawei_token_callback_state", null), "timeout");
        NativeCallHelper.recordHuaweiTokenError(context, statusCode, statusCode, error.getClass().getSimpleName(), source, timeout);
    }

    /**
     * Appelé quand une notification Huawei est reçue
     * VÉRIFIE si Huawei est sélectionné comme provider
     * AFFICHE une notification native Android
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        long startedAtMs = System.currentTimeMillis();
        Context context = this;
        // A non-null notification block means HMS has already shown or will show its own system
        // notification. Later branches use this flag to decide whether that notification must be
        // cancelled or replaced by a delayed native dispatch.
        boolean systemNotificationDisplayed = remoteMessage.getNotification() != null;
        IncomingCallNotifier.logProviderState();
        Map<String, String> payload = remoteMessage.getDataOfMap();
        LinkedHashMap<String, String> data = (LinkedHashMap<String, String>) MapsKt.toMutableMap(payload);

        // The selected provider is compared after trimming and lowercasing with Locale.ROOT. For
        // example, a stored " Huawei " matches, while a missing value becomes "" and does not.
        String selectedProvider = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getString("flutter.push_selected_provider", null);
        if (selectedProvider == null) {
            selectedProvider = "";
        }
        selectedProvider = StringsKt.trim(selectedProvider).toString();
        Locale locale = Locale.ROOT;
        String provider = selectedProvider.toLowerCase(locale);
        String huawei = StringsKt.trim("huawei").toString().toLowerCase(locale);
        if (!provider.equals(huawei)) {
            IncomingCallNotifier.logProviderState();
            String runId = "native-" + UUID.randomUUID();
            TraceSupport.normalize("huawei");
            IncomingCallNotifier.logProviderState();
            // A message for a provider that is not selected must not leave a visible HMS
            // notification, so the notification is cancelled before the suppression is logged.
            if (systemNotificationDisplayed) {
                NativeCallHelper.cancelIncomingNotifications(context, data);
            }
            IncomingCallNotifier.logSuppressedDecision(context, data, "huawei", "provider_not_selected");
            return;
        }

        Set eventNames = CallEventNames.callEventNames;
        long receivedAtMs = System.currentTimeMillis();
        NativeCallPushSignaturePolicy policy = EcKeys.getProviderConfig("huawei");
        // The verdict starts as UnsignedResult and becomes a RejectionReason or a CallEvent only
        // when verification runs below. A plain message with no call event type and no signature
        // fields keeps UnsignedResult, so eventType stays null later.
        Object verdict = UnsignedResult.INSTANCE;
        // Event types are read from "eventType", "event_type" and "type" in that order; missing or
        // blank values are skipped and the others are normalized. For example, {"eventType":"  ",
        // "type":"call_incoming"} yields only the normalized form of "call_incoming".
        Iterable<String> keys = CollectionsKt.listOf(new String[]{"eventType", "event_type", "type"});
        ArrayList<String> eventTypes = new ArrayList<>();
        for (String key : keys) {
            String rawValue = data.get(key);
            String normalizedEventType;
            if (rawValue != null) {
                String trimmedValue = StringsKt.trim(rawValue).toString();
                if (trimmedValue.length() <= 0) {
                    trimmedValue = null;
                }
                if (trimmedValue != null) {
                    normalizedEventType = NativeCallHelper.normalizeEventType(trimmedValue);
                } else {
                    normalizedEventType = null;
                }
            } else {
                normalizedEventType = null;
            }
            if (normalizedEventType != null) {
                eventTypes.add(normalizedEventType);
            }
        }
        // First payload event type that is a known call event
        String matchedEventType = null;
        // Because the list keeps key order, a known call event under "eventType" wins over one
        // under "type".
        int size = eventTypes.size();
        for (int n = 0; n < size; n++) {
            String candidate = eventTypes.get(n);
            if (CallEventNames.callEventNames.contains(candidate)) {
                matchedEventType = candidate;
                break;
            }
        }
        // Verification is also forced when any signature key holds a non-blank value, even if no
        // known call event type was found.
        Set<String> requiredSignatureFields = CallEventNames.signatureKeys;
        boolean signatureRequired = false;
        if (!requiredSignatureFields.isEmpty()) {
            Iterator<String> iterator = requiredSignatureFields.iterator();
            while (iterator.hasNext()) {
                String value = data.get(iterator.next());
                if (value != null && StringsKt.trim(value).toString().length() > 0) {
                    signatureRequired = true;
                    break;
                }
            }
        }
        if (matchedEventType != null || signatureRequired) {
            // SignatureInvalid becomes a rejection. VerifiedKey becomes a verified CallEvent whose
            // type comes from the signed canonical data and replaces the payload's type.
            // UnsignedResult gives an unverified CallEvent only when a known call type was
            // matched. Any other result type throws NoWhenBranchMatchedException.
            VerificationResult credential = NativeCallHelper.verifyCallSignature(data, "huawei", receivedAtMs, policy);
            if (credential instanceof SignatureInvalid) {
                String reason = ((SignatureInvalid) credential).reason;
                verdict = new RejectionReason(reason);
            } else if (credential instanceof VerifiedKey) {
                String verifiedType = ((VerifiedKey) credential).canonical.eventType;
                verdict = new CallEvent(verifiedType, true);
            } else {
                if (!credential.equals(UnsignedResult.INSTANCE)) {
                    throw new NoWhenBranchMatchedException();
                }
                if (matchedEventType != null) {
                    verdict = new CallEvent(matchedEventType, false);
                }
            }
        }
        // A failed verification stops processing. The failure is reported, any HMS notification is
        // cancelled, and the suppression reason is prefixed with "native_verifier_".
        if (verdict instanceof RejectionReason) {
            IncomingCallNotifier.logProviderState();
            String state = ((RejectionReason) verdict).reason;
            IncomingCallNotifier.handleInvalidVerifier(context, "huawei", state);
            if (systemNotificationDisplayed) {
                NativeCallHelper.cancelIncomingNotifications(context, data);
            }
            IncomingCallNotifier.logSuppressedDecision(context, data, "huawei", "native_verifier_" + state);
            return;
        }

        // eventType is non-null only for a CallEvent verdict. Otherwise resolvedEventType falls
        // back to the raw payload keys, lowercased but neither trimmed nor normalized, and
        // defaults to "system_alert". For example, {"type":"Chat_Message"} with no call match
        // resolves to "chat_message".
        CallEvent call = verdict instanceof CallEvent ? (CallEvent) verdict : null;
        String eventType = call != null ? call.eventType : null;
        String resolvedEventType;
        if (eventType == null) {
            String rawType = data.get("eventType");
            if (rawType == null) {
                rawType = data.get("event_type");
                if (rawType == null) {
                    rawType = data.get("type");
                    if (rawType == null) {
                        rawType = "system_alert";
                    }
                }
            }
            resolvedEventType = rawType.toLowerCase(Locale.ROOT);
        } else {
            resolvedEventType = eventType;
        }
        // Incoming-call handling depends on the verdict's event type, not on the raw fallback used
        // for resolvedEventType.
        boolean incomingCall = Intrinsics.areEqual(eventType, "call_incoming");
        if (!incomingCall) {
            IncomingCallNotifier.logProviderState();
        }
        // Chat-like types, including any "message_" prefix such as "message_edit", record their
        // message ids per room before the normal delivery path continues.
        if (resolvedEventType.equals("message") || resolvedEventType.equals("chat_message") || resolvedEventType.equals("chat_reaction") || StringsKt.startsWith(resolvedEventType, "message_", false)) {
            String rawRoomId = data.get("conversationId");
            if (rawRoomId == null) {
                rawRoomId = data.get("conversation_id");
                if (rawRoomId == null) {
                    rawRoomId = data.get("roomId");
                    if (rawRoomId == null) {
                        rawRoomId = data.get("room_id");
                    }
                }
            }
            // The room id is the first present key among conversationId, conversation_id, roomId
            // and room_id, trimmed. A blank result skips id recording.
            String roomId = StringsKt.trim(rawRoomId == null ? "" : rawRoomId).toString();
            if (roomId.length() != 0) {
                String rawEventId = data.get("eventId");
                String eventId = rawEventId == null ? data.get("event_id") : rawEventId;
                String rawMessageId = data.get("messageId");
                // At most two ids are collected: eventId or event_id, and messageId or message_id.
                // Null ids are dropped, the rest are trimmed, and blank ones are discarded.
                String[] candidates = {eventId, rawMessageId == null ? data.get("message_id") : rawMessageId};
                ArrayList<String> identifiers = new ArrayList<>();
                ArraysKt.filterNotNullTo(candidates, identifiers);
                ArrayList<String> trimmedIdentifiers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(identifiers, 10));
                for (String identifier : identifiers) {
                    trimmedIdentifiers.add(StringsKt.trim(identifier).toString());
                }
                ArrayList<String> messageIds = new ArrayList<>();
                for (String identifier : trimmedIdentifiers) {
                    if (identifier.length() > 0) {
                        messageIds.add(identifier);
                    }
                }
                if (!messageIds.isEmpty()) {
                    // The read-modify-write of the room's id set happens under runtimeLock so that
                    // concurrent receipts cannot overwrite each other's additions.
                    synchronized (NativeCallHelper.runtimeLock) {
                        SharedPreferences sharedPreferences = getSharedPreferences("fenrerix_huawei_chat_notifications", Context.MODE_PRIVATE);
                        MessageDigest messageDigest;
                        try {
                            messageDigest = MessageDigest.getInstance("SHA-256");
                        } catch (NoSuchAlgorithmException e) {
                            throw new IllegalStateException(e);
                        }
                        // The preference key is "room_" followed by a string built from the
                        // SHA-256 digest of the UTF-8 room id, so the raw room id is not used as
                        // the key.
                        byte[] roomHash = messageDigest.digest(roomId.getBytes(Charsets.UTF_8));
                        String roomKey = "room_" + ArraysKt.joinToString(roomHash, "", "", "", -1, "...", new ValueMapper(1));
                        Set emptySet = EmptySet.INSTANCE;
                        Set<String> storedIds = sharedPreferences.getStringSet(roomKey, emptySet);
                        Set<String> knownIds = storedIds != null ? storedIds : emptySet;
                        // A fresh LinkedHashSet is built because the set returned by getStringSet
                        // must not be modified. It keeps insertion order, so stored ids come first
                        // and new ones are appended. For example, 127 stored ids plus 2 new ids
                        // gives 129, and one pass removes the oldest id to reach 128. Ids already
                        // present do not grow the set.
                        LinkedHashSet<String> updatedIds = new LinkedHashSet<>(knownIds);
                        updatedIds.addAll(messageIds);
                        // Keep at most 128 ids per room
                        while (updatedIds.size() > 128) {
                            updatedIds.remove(CollectionsKt.first(updatedIds));
                        }
                        // commit writes synchronously while the lock is still held, so the next
                        // locked reader sees the update.
                        sharedPreferences.edit().putStringSet(roomKey, updatedIds).commit();
                    }
                }
            }
        }
        // The receipt time is stored in whole seconds as an int and clamped to 2147483647, so a
        // larger seconds value is saved as that maximum rather than wrapping negative.
        SharedPreferences.Editor editor = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit();
        long receivedAtSeconds = System.currentTimeMillis() / 1000L;
        editor.putInt("flutter.last_huawei_receipt_at", (int) (receivedAtSeconds > 0x7FFFFFFFL ? 0x7FFFFFFFL : receivedAtSeconds)).apply();
        // The generic "received" receipt is sent only for non-call types while the user is logged
        // in. Terminal call events send their own receipt inside the terminal branch.
        if (!incomingCall && !this.callEventTypes.contains(resolvedEventType) && NotificationPrefs.isUserLoggedIn(context)) {
            PushReceiptManager.handleReceipt(this, data, "received", "huawei");
        }
        // Terminal branch. The signature is verified again with the current time. Whenever the
        // labeled block finishes without returning, control reaches the
        // "terminal_verification_rejected" suppression at the end. That happens on an invalid
        // signature (logged twice), when no ids are present, when the type has no target state, or
        // when there was neither a transition nor a record.
        if (eventType != null && this.callEventTypes.contains(eventType)) {
            String trimmedProvider = StringsKt.trim("huawei").toString();
            Locale rootLocale = Locale.ROOT;
            String pushProvider = trimmedProvider.toLowerCase(rootLocale);
            VerificationResult credential = NativeCallHelper.verifyCallSignature(data, pushProvider, System.currentTimeMillis(), EcKeys.getProviderConfig(pushProvider));
            boolean invalidCredential = credential instanceof SignatureInvalid;
            terminal:
            {
                if (invalidCredential) {
                    Context applicationContext = getApplicationContext();
                    IncomingCallNotifier.logSuppressedDecision(applicationContext, data, pushProvider, "native_verifier_" + ((SignatureInvalid) credential).reason);
                } else {
                    // The call event id is the first present key among callEventId, call_event_id,
                    // eventId, event_id, callId and call_id. callId itself uses only callId and
                    // call_id. At least one of the two trimmed values must be non-empty to
                    // continue.
                    String rawCallEventId = data.get("callEventId");
                    if (rawCallEventId == null) {
                        rawCallEventId = data.get("call_event_id");
                        if (rawCallEventId == null) {
                            rawCallEventId = data.get("eventId");
                            if (rawCallEventId == null) {
                                rawCallEventId = data.get("event_id");
                                if (rawCallEventId == null) {
                                    rawCallEventId = data.get("callId");
                                    if (rawCallEventId == null) {
                                        rawCallEventId = data.get("call_id");
                                    }
                                }
                            }
                        }
                    }
                    String callEventId = StringsKt.trim(rawCallEventId == null ? "" : rawCallEventId).toString();
                    String rawCallId = data.get("callId");
                    if (rawCallId == null) {
                        rawCallId = data.get("call_id");
                    }
                    String callId = StringsKt.trim(rawCallId == null ? "" : rawCallId).toString();
                    if (callEventId.length() != 0 || callId.length() != 0) {
                        String terminalEventType;
                        // A VerifiedKey supplies the signed event type, and an unsigned payload
                        // has its type resolved by NativeCallHandler. Because invalidCredential is
                        // false inside this else branch, any other result type throws
                        // NoWhenBranchMatchedException.
                        if (credential instanceof VerifiedKey) {
                            terminalEventType = ((VerifiedKey) credential).canonical.eventType;
                        } else {
                            if (!credential.equals(UnsignedResult.INSTANCE)) {
                                if (!invalidCredential) {
                                    throw new NoWhenBranchMatchedException();
                                }
                                break terminal;
                            }
                            terminalEventType = NativeCallHandler.INSTANCE.resolveEventType(data);
                        }
                        String normalizedTerminalType = StringsKt.trim(terminalEventType).toString().toLowerCase(rootLocale);
                        CallState targetState;
                        // "call_missed", "missed_call" and "call_timeout" all map to TIMEOUT, and
                        // "call_ended" and "group_ended" both map to ENDED. Unlisted types give
                        // null and skip to the rejection tail.
                        switch (normalizedTerminalType) {
                            case "call_cancelled":
                                targetState = CallState.CANCELLED;
                                break;
                            case "call_missed":
                                targetState = CallState.TIMEOUT;
                                break;
                            case "call_answered":
                                targetState = CallState.ANSWERED;
                                break;
                            case "call_declined":
                                targetState = CallState.DECLINED;
                                break;
                            case "call_timeout":
                                targetState = CallState.TIMEOUT;
                                break;
                            case "group_ended":
                                targetState = CallState.ENDED;
                                break;
                            case "missed_call":
                                targetState = CallState.TIMEOUT;
                                break;
                            case "call_ended":
                                targetState = CallState.ENDED;
                                break;
                            default:
                                targetState = null;
                                break;
                        }
                        if (targetState != null) {
                            Context applicationContext = getApplicationContext();
                            // The record is read before the update so the code can tell whether
                            // the call was already known. updateCallStatus reports whether a
                            // transition to the target state actually happened.
                            NativeCallRecord recordBefore = IncomingCallNotifier.getCallState(applicationContext, callEventId, callId);
                            boolean updated = IncomingCallNotifier.updateCallStatus(applicationContext, callEventId, callId, targetState, System.currentTimeMillis());
                            NativeCallRecord localCallRecord;
                            // For an unknown call, under stateLock, the code looks in the native
                            // call-state preferences by the derived identifiers and creates a
                            // terminal record if none is found. This gives the call a stored
                            // terminal state even though its incoming push was never seen here.
                            if (recordBefore == null) {
                                long now = System.currentTimeMillis();
                                Object stateLock = IncomingCallNotifier.stateLock;
                                synchronized (stateLock) {
                                    String trimmedEventId = StringsKt.trim(callEventId).toString();
                                    // Identifiers fall back to each other. With callEventId "e1"
                                    // and callId "", both terminalEventId and terminalIdentity
                                    // become "e1". If both inputs are blank, no record is made.
                                    String terminalEventId = StringsKt.isBlank(trimmedEventId) ? StringsKt.trim(callId).toString() : trimmedEventId;
                                    String terminalIdentity = StringsKt.trim(callId).toString();
                                    if (StringsKt.isBlank(terminalIdentity)) {
                                        terminalIdentity = terminalEventId;
                                    }
                                    if (terminalEventId.length() == 0 || terminalIdentity.length() == 0) {
                                        localCallRecord = null;
                                    } else {
                                        SharedPreferences prefs = applicationContext.getApplicationContext().getSharedPreferences("fenrerix_native_call_state_v1", Context.MODE_PRIVATE);
                                        localCallRecord = IncomingCallNotifier.findCallStateInPrefs(prefs, terminalEventId, terminalIdentity);
                                        if (localCallRecord == null) {
                                            MessageDigest messageDigest;
                                            try {
                                                messageDigest = MessageDigest.getInstance("SHA-256");
                                            } catch (NoSuchAlgorithmException e) {
                                                throw new IllegalStateException(e);
                                            }
                                            // The payload digest stored on the placeholder is
                                            // built from SHA-256 over "terminal", a NUL character
                                            // and the identity, so distinct identities give
                                            // distinct digests.
                                            byte[] identityHash = messageDigest.digest("terminal\0".concat(terminalIdentity).getBytes(Charsets.UTF_8));
                                            String payloadDigest = ArraysKt.joinToString(identityHash, "", "", "", -1, "...", new ValueMapper(22));
                                            String recordProvider = StringsKt.trim("huawei").toString().toLowerCase(rootLocale);
                                            // The placeholder holds the target state, uses now for
                                            // its timestamps, expires 86,400,000 ms (24 hours)
                                            // later, and is tagged "terminal_received".
                                            localCallRecord = new NativeCallRecord(terminalEventId, terminalIdentity, "", "", "SampleApp", "audio", false, targetState, now, 0L, now, now + 86400000L, recordProvider, "", "", "terminal_received", payloadDigest);
                                            IncomingCallNotifier.saveCallState(prefs, localCallRecord, false);
                                        }
                                    }
                                }
                            } else if (updated) {
                                // After a real transition the record is re-read so the streamed
                                // event carries the updated state. Without a transition the record
                                // stays null and no event is sent.
                                localCallRecord = IncomingCallNotifier.getCallState(applicationContext, recordBefore.callEventId, recordBefore.callId);
                            } else {
                                localCallRecord = null;
                            }
                            String stopCallId;
                            // Presentation is stopped using the stored record's callId when one
                            // exists, falling back to the payload callId. This runs whether or not
                            // a transition happened.
                            if (recordBefore == null || (stopCallId = recordBefore.callId) == null) {
                                stopCallId = callId;
                            }
                            NativeCallHandler.stopPresentation(applicationContext, stopCallId, data);
                            if (localCallRecord != null) {
                                CallEventStreamHandler streamHandler = CallEventStreamHandler.INSTANCE;
                                CallEventStreamHandler.sendEvent(localCallRecord, targetState.eventName);
                            }
                            String telecomIdentifier;
                            // The telecom identifier prefers the stored record's callEventId, then
                            // the placeholder's, and falls back to the payload event id or call id
                            // when the value is blank or missing. It is used only in the log
                            // below.
                            if (recordBefore == null || (telecomIdentifier = recordBefore.callEventId) == null) {
                                if (localCallRecord != null) {
                                    telecomIdentifier = localCallRecord.callEventId;
                                } else {
                                    telecomIdentifier = null;
                                }
                            }
                            if (telecomIdentifier != null) {
                                if (StringsKt.isBlank(telecomIdentifier)) {
                                    telecomIdentifier = null;
                                }
                                if (telecomIdentifier == null) {
                                    telecomIdentifier = StringsKt.isBlank(callEventId) ? callId : callEventId;
                                }
                            } else {
                                telecomIdentifier = StringsKt.isBlank(callEventId) ? callId : callEventId;
                            }
                            // The disconnect flag is computed only for this log entry. It is true
                            // for non-ANSWERED targets that either transitioned or have a record.
                            boolean shouldDisconnectTelecom = targetState != CallState.ANSWERED && (updated || localCallRecord != null);
                            PushTokenScheduler.logInfo("native_call.terminal_disconnect_decision",
                                    new Pair<>("event_id", callEventId),
                                    new Pair<>("call_id", callId),
                                    new Pair<>("core_telecom_identifier", telecomIdentifier),
                                    new Pair<>("target", targetState.eventName),
                                    new Pair<>("record_before_found", recordBefore != null),
                                    new Pair<>("transitioned", updated),
                                    new Pair<>("record_after_found", localCallRecord != null),
                                    new Pair<>("will_disconnect_telecom", shouldDisconnectTelecom));
                            // pushProvider comes from the literal "huawei", so this condition
                            // reduces to the login check. eventId is added only when absent, so a
                            // payload eventId is kept.
                            if ((pushProvider.equals("fcm") || pushProvider.equals("huawei")) && NotificationPrefs.isUserLoggedIn(applicationContext)) {
                                Map<String, String> receiptData = MapsKt.toMutableMap(data);
                                receiptData.putIfAbsent("eventId", StringsKt.isBlank(callEventId) ? callId : callEventId);
                                PushReceiptManager.handleReceipt(applicationContext, receiptData, "received", pushProvider);
                            }
                            // Once a transition or record exists, processing ends here. A missed
                            // call cancels the HMS notification and, when the user is logged in
                            // and the category is enabled, is re-presented natively. Every other
                            // terminal type is logged as suppressed.
                            if (updated || localCallRecord != null) {
                                if (eventType.equals("call_missed") && systemNotificationDisplayed) {
                                    NativeCallHelper.cancelIncomingNotifications(this, data);
                                }
                                if (eventType.equals("call_missed") && NotificationPrefs.isUserLoggedIn(this) && NotificationPrefs.isNotificationEnabled(this, eventType)) {
                                    IncomingCallNotifier.logDecision(data, "huawei", NativeCallHelper.presentNotification(this, "huawei", data));
                                    return;
                                }
                                IncomingCallNotifier.logSuppressedDecision(this, data, "huawei", "terminal_call_event");
                                return;
                            }
                        }
                    }
                }
            }
            // Reached whenever the terminal block did not return.
            if (eventType.equals("call_missed") && systemNotificationDisplayed) {
                NativeCallHelper.cancelIncomingNotifications(this, data);
            }
            IncomingCallNotifier.logSuppressedDecision(this, data, "huawei", "terminal_verification_rejected");
            return;
        }

        // Incoming call path. Telemetry is posted and the coordinator handles the call.
        // handledIncoming is true when the coordinator returned no call or one of the five listed
        // reasons. The HMS or fallback notification is cancelled only when one was shown and the
        // coordinator either displayed its own notification or handledIncoming is true.
        if (incomingCall) {
            IncomingCallNotifier.postDisabled(this, data, "huawei", NativeCallTelemetryEventType.NATIVE_PUSH_RECEIVED, NativeCallTelemetryOutcome.OBSERVED, NativeCallTelemetryReasonCode.PROVIDER_MESSAGE_RECEIVED);
            IncomingCallNotifier.logProviderState();
            NativeIncomingCallCoordinatorResult incomingResult = NativeCallHandler.handleIncomingCall(this, data, "huawei");
            boolean fallbackPresentation = Intrinsics.areEqual(data.get("fallback"), "huawei_system_notification");
            boolean handledIncoming = (incomingResult.call != null && !Intrinsics.areEqual(incomingResult.reason, "notification_category_disabled") && !Intrinsics.areEqual(incomingResult.reason, "replay_conflict") && !Intrinsics.areEqual(incomingResult.reason, "terminal_replay") && !Intrinsics.areEqual(incomingResult.reason, "terminal_race_won") && !Intrinsics.areEqual(incomingResult.reason, "duplicate_event") ? 0 : 1) != 0;
            // Example: an HMS notification was shown and the coordinator returned a call with
            // reason "duplicate_event". handledIncoming is then true, so the notification is
            // cancelled. A call with another reason and notificationDisplayed false returns here
            // and leaves the notification visible.
            if (!systemNotificationDisplayed && !fallbackPresentation || !incomingResult.notificationDisplayed && !handledIncoming) {
                return;
            }
            NativeCallHelper.cancelIncomingNotifications(this, data);
            return;
        }
        // Logged-out users and disabled categories both go through deliverMessage, which either
        // logs suppression or schedules a delayed dispatch with the matching reason.
        if (!NotificationPrefs.isUserLoggedIn(this)) {
            this.deliverMessage(data, systemNotificationDisplayed, "unauthenticated_session");
            return;
        }
        if (!NotificationPrefs.isNotificationEnabled(this, resolvedEventType)) {
            this.deliverMessage(data, systemNotificationDisplayed, "notification_category_disabled");
            return;
        }
        // When HMS showed a notification, the foreground rules may cancel it first. The event type
        // is then mapped to a category: both missed-call spellings become "missed_call",
        // "chat_message" and "message" become "message", and a blank type becomes "system_alert".
        // A DispatchTask with the decision and a payload copy runs 750 ms later.
        if (systemNotificationDisplayed) {
            PresentationDecision decision = NativeCallHelper.evaluateForegroundSuppression(this, data);
            if (decision.cancelSystemNotification) {
                NativeCallHelper.cancelIncomingNotifications(this, data);
            }
            String category;
            switch (resolvedEventType) {
                case "call_missed":
                    category = "missed_call";
                    break;
                case "chat_message":
                    category = "message";
                    break;
                case "message":
                    category = "message";
                    break;
                case "missed_call":
                    category = "missed_call";
                    break;
                default:
                    category = StringsKt.isBlank(resolvedEventType) ? "system_alert" : resolvedEventType;
                    break;
            }
            Context applicationContext = getApplicationContext();
            Map<String, String> dataCopy = MapsKt.toMap(data);
            Looper mainLooper = Looper.getMainLooper();
            new Handler(mainLooper).postDelayed(new DispatchTask(decision, applicationContext, dataCopy, category), 750L);
            return;
        }
        // Without an HMS notification, the message is presented natively right away and the
        // outcome is logged.
        IncomingCallNotifier.logDecision(data, "huawei", NativeCallHelper.presentNotification(this, "huawei", data));
    }
}
