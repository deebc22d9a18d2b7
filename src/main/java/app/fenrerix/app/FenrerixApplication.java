package app.fenrerix.app;

import kotlin.collections.ArraysKt;

import android.app.Application;
import android.content.Context;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.fenrerix.nativecall.CallActionDispatcher;
import app.fenrerix.nativecall.CallState;
import app.fenrerix.nativecall.IncomingCallNotifier;
import app.fenrerix.nativecall.NativeCallActionKt;
import app.fenrerix.nativecall.NativeCallHandler;
import app.fenrerix.nativecall.NativeCallRecord;
import app.fenrerix.nativecall.NativeCallUtils;
import app.fenrerix.nativecall.NotificationChannels;
import app.fenrerix.nativecall.TraceSupport;
import app.fenrerix.nativecall.PushProviderSupport;
import app.fenrerix.nativecall.PushReceiptManager;
import app.fenrerix.nativecall.PushTokenScheduler;
import app.fenrerix.nativecall.ReceiptCandidate;
import app.fenrerix.nativecall.ReceiptFactory;
import app.fenrerix.nativecall.RuntimeSnapshot;

import kotlin.text.Regex;

public final class FenrerixApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        PushProviderSupport.setAutoInitEnabled(this, false);
        NativeCallUtils.recordPushSelection(this, PushProviderSupport.probeHuaweiState(this));
        NotificationChannels.createChannels(this);
        RuntimeSnapshot runtimeSnapshot = NativeCallUtils.resetNativePushRuntime(this);
        Context applicationContext = getApplicationContext();
        for (String provider : (List<String>) CollectionsKt.listOf(new String[]{"fcm", "huawei"})) {
            Intrinsics.checkNotNull(applicationContext);
            if (!((Collection) PushReceiptManager.loadPendingReceipts(applicationContext, provider)).isEmpty()) {
                PushTokenScheduler.scheduleTokenUpload(applicationContext, provider);
            }
        }
        Intrinsics.checkNotNull(applicationContext);
        String trimmedPlatform = StringsKt.trim("huawei_android").toString();
        Locale locale = Locale.ROOT;
        String platform = l5.g_2.j(locale, "ROOT", trimmedPlatform, locale, "toLowerCase(...)");
        String pushProvider = TraceSupport.normalize("huawei");
        if ((!platform.equals("google_android") || !pushProvider.equals("fcm")) && platform.equals("huawei_android")) {
            pushProvider.equals("huawei");
        }
        platform.equals("google_android");
        platform.equals("huawei_android");
        Context applicationContext2 = getApplicationContext();
        Intrinsics.checkNotNull(applicationContext2);
        NativeCallRecord activeCall = IncomingCallNotifier.getActiveCall(applicationContext2);
        if (activeCall != null) {
            CallState callState = activeCall.status;
            if (ArraysKt.toSet(new String[]{"fcm", "huawei"}).contains(activeCall.provider)) {
                CallState[] reportableStates = new CallState[2];
                reportableStates[0] = CallState.RECEIVED;
                CallState ringing = reportableStates[1] = CallState.RINGING;
                if (ArraysKt.toSet(reportableStates).contains(callState)) {
                    ReceiptCandidate receivedReceipt = ReceiptFactory.createForEvent(activeCall, "device_received");
                    if (receivedReceipt != null) {
                        NativeCallHandler.tryReportReceipt(applicationContext2, receivedReceipt, "device_received");
                    }
                    if (callState == ringing) {
                        ReceiptCandidate ringingReceipt = ReceiptFactory.createForEvent(activeCall, "ringing");
                        if (ringingReceipt != null) {
                            NativeCallHandler.tryReportReceipt(applicationContext2, ringingReceipt, "ringing");
                        }
                    }
                }
            }
        }
        Regex actionPattern = NativeCallActionKt.tokenPattern;
        Object dispatcher = CallActionDispatcher.lock;
        Context applicationContext3 = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext3, "getApplicationContext(...)");
        CallActionDispatcher.dispatchPendingActions(applicationContext3);
        NativeCallUtils.recoverNativeCall(this);
        Pair[] fields = new Pair[6];
        Boolean processForeground = runtimeSnapshot.processForeground;
        fields[0] = new Pair("processForeground", processForeground);
        Boolean activityResumed = runtimeSnapshot.activityResumed;
        fields[1] = new Pair("activityResumed", activityResumed);
        Boolean activityVisible = runtimeSnapshot.activityVisible;
        fields[2] = new Pair("activityVisible", activityVisible);
        Boolean conversationVisible = runtimeSnapshot.conversationVisible;
        fields[3] = new Pair("conversationVisible", conversationVisible);
        Boolean socketConnected = runtimeSnapshot.socketConnected;
        fields[4] = new Pair("socketConnected", socketConnected);
        Boolean userPresence = runtimeSnapshot.userPresence;
        fields[5] = new Pair("userPresence", userPresence);
        PushTokenScheduler.logInfo("push.runtime.process_created", fields);
    }

    @Override
    public final void onTerminate() {
        NativeCallUtils.resetNativePushRuntime(this);
        super.onTerminate();
    }

    @Override
    public final void onTrimMemory(int level) {
        if (level >= TRIM_MEMORY_UI_HIDDEN) {
            NativeCallUtils.setProcessForeground(this, false);
        }
        super.onTrimMemory(level);
    }
}
