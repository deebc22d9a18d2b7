/*
 * Checks the app-wide and per-channel notification state, posts the call notification under the id
 * callId.hashCode(), and confirms it is active. Along the way it reports each stage through
 * IncomingCallNotifier and PushProviderLogger and records errors with NativeCallHelper. invoke
 * sets the BooleanRef shared with its creator before any check, and for Huawei it may also send a
 * presented receipt.
 */
package app.fenrerix.nativecall;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.Map;

/**
 * Posts the prepared incoming-call notification and reports each stage as an event. invoke() returns
 * TRUE only when the notification is found active after posting. Every blocked or failed path
 * returns FALSE.
 */
public final class NotificationPostTask implements kotlin.jvm.functions.Function0 {
    /**
     * Shared with the code that built this task. invoke sets it to true first, on every path
     * including the blocked ones.
     */
    public final kotlin.jvm.internal.Ref.BooleanRef dedupeAccepted;
    public final NotificationManager notificationManager;
    public final Context context;
    public final String provider;
    public final Map extras;
    /**
     * When true, provider selection is logged just before the notification is posted.
     */
    public final boolean fallbackEnabled;
    public final String callId;
    public final Notification notification;

    public NotificationPostTask(kotlin.jvm.internal.Ref.BooleanRef dedupeAccepted, NotificationManager notificationManager, Context context, String provider, Map extras, boolean fallbackEnabled, String callId, Notification notification) {
        this.dedupeAccepted = dedupeAccepted;
        this.notificationManager = notificationManager;
        this.context = context;
        this.provider = provider;
        this.extras = extras;
        this.fallbackEnabled = fallbackEnabled;
        this.callId = callId;
        this.notification = notification;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        boolean active;
        kotlin.jvm.internal.Ref.BooleanRef state = this.dedupeAccepted;
        NotificationManager notificationManager = this.notificationManager;
        Context context = this.context;
        NativeCallTelemetryEventType failedEvent = NativeCallTelemetryEventType.NOTIFICATION_POST_FAILED;
        String callId = this.callId;
        Notification notification = this.notification;
        String provider = this.provider;
        // Set before any check, so the creator sees true even when invoke goes on to return FALSE.
        state.element = true;
        int sdkInt = Build.VERSION.SDK_INT;
        // App-wide switch first. When notifications are off, the else branch records
        // NOTIFICATIONS_DISABLED and a present-failed permission event, and nothing is posted.
        if (notificationManager.areNotificationsEnabled()) {
            // Notification channels exist only from API 26 (O), so older releases skip the
            // per-channel check.
            if (sdkInt >= Build.VERSION_CODES.O) {
                String channelId = "fenrerix_incoming_calls_v10";
                if (!kotlin.text.StringsKt.isBlank(channelId)) {
                    // A missing channel (null) does not block the post; only an existing channel
                    // at IMPORTANCE_NONE does.
                    NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
                    // The user switched the incoming-call channel off
                    if (notificationChannel != null && notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                        NativeCallHelper.recordLastError(context, provider, "NOTIFICATIONS_DISABLED");
                        IncomingCallNotifier.postWithOptions(context, this.extras, provider, NativeCallTelemetryEventType.NATIVE_CALL_PRESENT_FAILED, NativeCallTelemetryOutcome.FAILED, NativeCallTelemetryReasonCode.NOTIFICATION_PERMISSION_BLOCKED, NativeCallTelemetryFailureCategory.PERMISSION, true);
                        active = false;
                        return Boolean.valueOf(active);
                    }
                }
            }
            try {
                // Waking the screen and posting both sit inside the try, so a failure from either
                // is reported as a post failure and never escapes invoke.
                IncomingCallNotifier.wakeScreen(context);
                if (this.fallbackEnabled) {
                    PushProviderLogger.logProviderSelection(context, provider, this.extras);
                }
                // The id is callId.hashCode(). The activity check below must derive the id the same
                // way, or it looks for a different notification.
                notificationManager.notify(callId.hashCode(), notification);
                NativeCallTelemetryEventType successEvent = NativeCallTelemetryEventType.NOTIFICATION_POST_SUCCESS;
                NativeCallTelemetryOutcome success = NativeCallTelemetryOutcome.SUCCESS;
                // A post-success event goes out right after notify, before the active check. The
                // check below then emits a second event carrying the verified outcome.
                IncomingCallNotifier.postWithDefaults(context, this.extras, provider, successEvent, success, NativeCallTelemetryReasonCode.NOTIFICATION_POSTED, null, false);
                // The return value rests on this lookup by the same id, not on notify returning
                // normally.
                active = IncomingCallNotifier.isNotificationActive(notificationManager, callId.hashCode());
                Map map = this.extras;
                NativeCallTelemetryEventType event = active ? successEvent : failedEvent;
                NativeCallTelemetryOutcome outcome = active ? success : NativeCallTelemetryOutcome.FAILED;
                NativeCallTelemetryReasonCode reason = active ? NativeCallTelemetryReasonCode.NOTIFICATION_ACTIVE : NativeCallTelemetryReasonCode.NOTIFICATION_NOT_ACTIVE;
                NativeCallTelemetryFailureCategory cause = active ? null : NativeCallTelemetryFailureCategory.NOTIFICATION;
                // The last argument is true exactly when the notification is not active, matching
                // the true passed on every failure path.
                IncomingCallNotifier.postWithOptions(context, map, provider, event, outcome, reason, cause, !active);
                if (active) {
                    IncomingCallNotifier.postWithDefaults(context, this.extras, provider, NativeCallTelemetryEventType.NATIVE_CALL_PRESENT_SUCCESS, success, NativeCallTelemetryReasonCode.CALLSTYLE_NOTIFICATION_ACTIVE, null, false);
                }
                if (!active) {
                    PushProviderLogger.onPostFailed(context, provider, this.extras);
                }
                // The fallback is compared with areEqual, so a missing key (null) does not block
                // the receipt.
                Object fallback = this.extras.get("fallback");
                // The receipt is sent only when the notification is active, provider is "huawei",
                // the fallback extra is not "huawei_system_notification", and the user is logged
                // in.
                if (active && provider.equals("huawei") && !kotlin.jvm.internal.Intrinsics.areEqual(fallback, "huawei_system_notification")) {
                    if (NotificationPrefs.isUserLoggedIn(context)) {
                        PushReceiptManager.handleReceipt(context, this.extras, "native_presented", "huawei");
                    }
                }
            } catch (SecurityException e) {
                // SecurityException is caught before RuntimeException, which it extends, so a
                // permission denial gets its own reason code and SECURITY category.
                NativeCallHelper.recordLastError(context, provider, "NOTIFICATION_PERMISSION_DENIED");
                IncomingCallNotifier.postWithOptions(context, this.extras, provider, failedEvent, NativeCallTelemetryOutcome.FAILED, NativeCallTelemetryReasonCode.NOTIFICATION_SECURITY_BLOCKED, NativeCallTelemetryFailureCategory.SECURITY, true);
                PushProviderLogger.onPostFailed(context, provider, this.extras);
                active = false;
            } catch (RuntimeException e) {
                // Any other runtime failure inside the try is reported as an internal notification
                // failure and returns FALSE, even when notify had already run. That includes
                // failures from the telemetry calls and the receipt step.
                IncomingCallNotifier.postWithOptions(context, this.extras, provider, failedEvent, NativeCallTelemetryOutcome.FAILED, NativeCallTelemetryReasonCode.NOTIFICATION_INTERNAL_FAILURE, NativeCallTelemetryFailureCategory.NOTIFICATION, true);
                PushProviderLogger.onPostFailed(context, provider, this.extras);
                active = false;
            }
        } else {
            NativeCallHelper.recordLastError(context, provider, "NOTIFICATIONS_DISABLED");
            IncomingCallNotifier.postWithOptions(context, this.extras, provider, NativeCallTelemetryEventType.NATIVE_CALL_PRESENT_FAILED, NativeCallTelemetryOutcome.FAILED, NativeCallTelemetryReasonCode.NOTIFICATION_PERMISSION_BLOCKED, NativeCallTelemetryFailureCategory.PERMISSION, true);
            active = false;
        }
        return Boolean.valueOf(active);
    }
}
