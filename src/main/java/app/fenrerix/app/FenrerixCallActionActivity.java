package app.fenrerix.app;

import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.camera.ValueMapper;

import app.fenrerix.nativecall.ActivityWindowFlags;
import app.fenrerix.nativecall.CallActionClickListener;
import app.fenrerix.nativecall.CallResolution;
import app.fenrerix.nativecall.CallState;
import app.fenrerix.nativecall.ClaimOutcome;
import app.fenrerix.nativecall.NativeCallTelemetryEventType;
import app.fenrerix.nativecall.FinishActivityAction;
import app.fenrerix.nativecall.IncomingCallNotifier;
import app.fenrerix.nativecall.InvalidResult;
import app.fenrerix.nativecall.NativeCallActionKt;
import app.fenrerix.nativecall.NativeCallRecord;
import app.fenrerix.nativecall.NativeCallUtils;
import app.fenrerix.nativecall.NativeCallTelemetryOutcome;
import app.fenrerix.nativecall.EcKeys;
import app.fenrerix.nativecall.TraceSupport;
import app.fenrerix.nativecall.NativeCallTelemetryReasonCode;
import app.fenrerix.nativecall.ResolvedResult;
import app.fenrerix.nativecall.RingtoneHelper;
import app.fenrerix.nativecall.TerminalReasons;
import app.fenrerix.nativecall.UserAction;

import kotlin.text.Regex;

public final class FenrerixCallActionActivity extends Activity {
    public static volatile WeakReference activityRef;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String provider = "";
    public String identifier = "";
    public Object payload = MapsKt.emptyMap();

    public final void answerCall() {
        String identifier = this.identifier;
        Intrinsics.checkNotNullParameter(identifier, "identifier");
        ClaimOutcome outcome = NativeCallActionKt.handleAction(this, identifier, "answer");
        if (outcome != ClaimOutcome.ACQUIRED && outcome != ClaimOutcome.IDEMPOTENT) {
            finish();
            return;
        }
        Pair[] fields = new Pair[3];
        fields[0] = new Pair("stage", "LIFECYCLE_PROTECT_ENTERED");
        fields[1] = new Pair("action", "answer");
        Boolean entered = Boolean.TRUE;
        fields[2] = new Pair("lifecycle_protect_entered", entered);
        try {
            Log.i("VornixCallActionTrace", ArraysKt.joinToString(fields, " ", "", "", -1, "...", new ValueMapper(9)));
        } catch (Throwable t) {
            ResultKt.createFailure(t);
        }
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        NativeCallUtils.dispatchWithWakeLock(applicationContext, this.identifier, new FinishActivityAction(this, 0));
    }

    public final void handleIntent(Intent intent) {
        String reason = null;
        String payloadJson;
        if (intent != null) {
            payloadJson = intent.getStringExtra("notification_payload");
        } else {
            payloadJson = null;
        }
        Map map = NativeCallUtils.parseJsonStringMap(payloadJson == null ? "" : payloadJson);
        this.payload = map;
        String actionExtra;
        if (intent != null) {
            actionExtra = intent.getStringExtra("notification_action");
        } else {
            actionExtra = null;
        }
        String trimmedAction = StringsKt.trim(actionExtra == null ? "" : actionExtra).toString();
        Locale locale = Locale.ROOT;
        String action = trimmedAction.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(action, "toLowerCase(...)");
        UserAction.Companion.getClass();
        UserAction userAction;
        switch (action) {
            case "answer":
                userAction = UserAction.ANSWER;
                break;
            case "decline_call":
                userAction = UserAction.DECLINE;
                break;
            case "answer_call":
                userAction = UserAction.ANSWER;
                break;
            case "open":
                userAction = UserAction.OPEN;
                break;
            case "fullscreen":
                userAction = UserAction.FULLSCREEN;
                break;
            case "decline":
                userAction = UserAction.DECLINE;
                break;
            default:
                userAction = UserAction.UNKNOWN;
                break;
        }
        Set terminalReasons = TerminalReasons.REASONS;
        String providerExtra = (String) map.get("provider");
        String providerName = StringsKt.trim(providerExtra == null ? "" : providerExtra).toString();
        CallResolution resolution = NativeCallUtils.resolveCallIdentity(map, providerName, System.currentTimeMillis(), EcKeys.getProviderConfig(providerName));
        if (!(resolution instanceof ResolvedResult)) {
            InvalidResult invalid = (InvalidResult) resolution;
            String trimmed = StringsKt.trim(action).toString();
            Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
            String lowered = trimmed.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowered, "toLowerCase(...)");
            if (!lowered.equals("decline")) {
                String invalidReason = invalid.reason;
                Intrinsics.checkNotNullParameter(invalidReason, "reason");
                if (TerminalReasons.REASONS.contains(invalidReason)) {
                    String callIdValue = (String) map.get("callId");
                    if (callIdValue == null) {
                        callIdValue = (String) map.get("call_id");
                    }
                    String callId = StringsKt.trim(callIdValue == null ? "" : callIdValue).toString();
                    String eventIdValue = (String) map.get("callEventId");
                    if (eventIdValue == null) {
                        eventIdValue = (String) map.get("call_event_id");
                        if (eventIdValue == null) {
                            eventIdValue = (String) map.get("eventId");
                            if (eventIdValue == null) {
                                eventIdValue = (String) map.get("event_id");
                            }
                        }
                    }
                    String eventId = StringsKt.trim(eventIdValue != null ? eventIdValue : "").toString();
                    if (StringsKt.isBlank(eventId)) {
                        eventId = callId;
                    }
                    if (callId.length() != 0 || eventId.length() != 0) {
                        Intrinsics.checkNotNullParameter(eventId, "eventId");
                        NativeCallRecord record;
                        synchronized (IncomingCallNotifier.stateLock) {
                            SharedPreferences sharedPreferences = getApplicationContext()
                                    .getSharedPreferences("fenrerix_native_call_state_v1", Context.MODE_PRIVATE);
                            Intrinsics.checkNotNullExpressionValue(sharedPreferences, "preferences(...)");
                            record = IncomingCallNotifier.findCallStateInPrefs(sharedPreferences, eventId, callId);
                        }
                        if (record != null && ArraysKt.toSet(new CallState[]{CallState.RECEIVED, CallState.RINGING}).contains(record.status)) {
                            resolution = new ResolvedResult(record.callId, record.callEventId, null);
                        }
                    }
                }
            }
        }
        if (!(resolution instanceof ResolvedResult)) {
            String rawCallIdValue = (String) map.get("callId");
            if (rawCallIdValue == null) {
                rawCallIdValue = (String) map.get("call_id");
            }
            String rawCallId = StringsKt.trim(rawCallIdValue == null ? "" : rawCallIdValue).toString();
            Pair stagePair = new Pair("stage", "RENDER_INTENT_IDENTITY_REJECTED");
            Pair actionPair = new Pair("action", action);
            InvalidResult invalidResult;
            if (resolution instanceof InvalidResult) {
                invalidResult = (InvalidResult) resolution;
            } else {
                invalidResult = null;
            }
            if (invalidResult != null) {
                reason = invalidResult.reason;
            }
            String reasonText = reason == null ? "" : reason;
            Pair[] fields = {stagePair, actionPair, new Pair("reason", reasonText), new Pair("rawCallId", rawCallId)};
            try {
                Log.i("VornixCallActionTrace", ArraysKt.joinToString(fields, " ", "", "", -1, "...", new ValueMapper(9)));
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
            NativeCallUtils.suppressCallNotification(this, rawCallId);
            finish();
            return;
        }
        ResolvedResult resolved = (ResolvedResult) resolution;
        this.provider = resolved.callId;
        String resolvedIdentifier = this.identifier = resolved.callEventId;
        int fullScreen;
        if (userAction == UserAction.FULLSCREEN) {
            fullScreen = 1;
        } else {
            fullScreen = 0;
        }
        if (fullScreen != 0) {
            Intrinsics.checkNotNullParameter(resolvedIdentifier, "identifier");
            String trimmedPlatform = StringsKt.trim("huawei_android").toString();
            Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
            String platform = trimmedPlatform.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(platform, "toLowerCase(...)");
            String pushProvider = TraceSupport.normalize("huawei");
            if ((!platform.equals("google_android") || !pushProvider.equals("fcm")) && platform.equals("huawei_android")) {
                pushProvider.equals("huawei");
            }
            platform.equals("google_android");
            platform.equals("huawei_android");
            IncomingCallNotifier.traceCallOwnerByIdentifier(this, this.identifier, NativeCallTelemetryEventType.FULL_SCREEN_ACTIVITY_STARTED, NativeCallTelemetryOutcome.OBSERVED, NativeCallTelemetryReasonCode.FULL_SCREEN_ACTIVITY_STARTED);
        }
        // Ordinal 2 answers straight away; 0, 1, 3 and 4 show the call screen.
        int ordinal = userAction.ordinal();
        if (ordinal != 0 && ordinal != 1) {
            if (ordinal == 2) {
                answerCall();
                return;
            }
            if (ordinal != 3 && ordinal != 4) {
                throw new NoWhenBranchMatchedException();
            }
        }
        float density = getResources().getDisplayMetrics().density;
        String callerName = (String) ((Map) this.payload).get("callerName");
        if (callerName == null) {
            callerName = (String) ((Map) this.payload).get("caller_name");
        }
        if (callerName == null) {
            callerName = "";
        }
        if (StringsKt.isBlank(callerName)) {
            callerName = "FenrerixApp";
        }
        String callTypeValue = (String) ((Map) this.payload).get("callType");
        if (callTypeValue == null) {
            callTypeValue = (String) ((Map) this.payload).get("call_type");
        }
        String callType = (callTypeValue != null ? callTypeValue : "").toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(callType, "toLowerCase(...)");
        boolean isVideo = callType.equals("video");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int horizontalPadding = (int) (28 * density);
        root.setPadding(horizontalPadding, (int) (56 * density), horizontalPadding, (int) (40 * density));
        root.setBackgroundColor(Color.rgb(8, 20, 36));
        TextView titleView = new TextView(this);
        titleView.setText(getString(isVideo ? R.string.fenrerix_call_screen_video_title : R.string.fenrerix_call_screen_voice_title));
        titleView.setTextColor(Color.rgb(148, 163, 184));
        titleView.setTextSize(18.0F);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        TextView nameView = new TextView(this);
        nameView.setText(callerName);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(32.0F);
        nameView.setGravity(Gravity.CENTER);
        nameView.setPadding(0, (int) (18 * density), 0, (int) (42 * density));
        root.addView(nameView);
        LinearLayout buttonRow = new LinearLayout(this);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER);
        Button declineButton = new Button(this);
        declineButton.setText(getString(R.string.fenrerix_call_decline));
        declineButton.setAllCaps(false);
        declineButton.setTextColor(Color.WHITE);
        declineButton.setBackgroundColor(Color.rgb(220, 38, 38));
        declineButton.setOnClickListener(new CallActionClickListener(this, 0));
        int buttonHeight;
        ViewGroup.MarginLayoutParams declineParams = new LinearLayout.LayoutParams(0, buttonHeight = (int) (58 * density), 1.0F);
        int buttonMargin = (int) (10 * density);
        declineParams.setMarginEnd(buttonMargin);
        buttonRow.addView(declineButton, declineParams);
        Button answerButton = new Button(this);
        answerButton.setText(getString(R.string.fenrerix_call_answer));
        answerButton.setAllCaps(false);
        answerButton.setTextColor(Color.WHITE);
        answerButton.setBackgroundColor(Color.rgb(22, 163, 74));
        answerButton.setOnClickListener(new CallActionClickListener(this, 1));
        ViewGroup.MarginLayoutParams answerParams = new LinearLayout.LayoutParams(0, buttonHeight, 1.0F);
        answerParams.setMarginStart(buttonMargin);
        buttonRow.addView(answerButton, answerParams);
        root.addView(buttonRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        if (fullScreen != 0) {
            String currentIdentifier = this.identifier;
            NativeCallTelemetryEventType renderedEvent = NativeCallTelemetryEventType.FULL_SCREEN_ACTIVITY_RENDERED;
            NativeCallTelemetryOutcome success = NativeCallTelemetryOutcome.SUCCESS;
            NativeCallTelemetryReasonCode renderedReason = NativeCallTelemetryReasonCode.FULL_SCREEN_ACTIVITY_RENDERED;
            IncomingCallNotifier.traceCallOwnerByIdentifier(this, currentIdentifier, renderedEvent, success, renderedReason);
            IncomingCallNotifier.traceCallOwnerByIdentifier(this, this.identifier, NativeCallTelemetryEventType.NATIVE_CALL_PRESENT_SUCCESS, success, renderedReason);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activityRef = new WeakReference<>(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            ActivityWindowFlags.showCallActionOverLockScreen(this);
            ActivityWindowFlags.turnOnCallActionScreen(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handleIntent(getIntent());
    }

    @Override
    public final void onDestroy() {
        Reference reference = activityRef;
        if ((reference != null ? (FenrerixCallActionActivity) reference.get() : null) == this) {
            activityRef = null;
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            NativeCallRecord activeCall = IncomingCallNotifier.getActiveCall(this);
            if (activeCall != null && activeCall.status == CallState.RINGING) {
                RingtoneHelper ringtoneHelper = RingtoneHelper.INSTANCE;
                String callId = activeCall.callId;
                synchronized (ringtoneHelper) {
                    Intrinsics.checkNotNullParameter(callId, "callId");
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }
}
