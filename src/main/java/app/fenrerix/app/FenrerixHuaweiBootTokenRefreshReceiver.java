package app.fenrerix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;

import app.fenrerix.nativecall.PushProviderSupport;
import app.fenrerix.nativecall.ReceiverResultFinisher;

public final class FenrerixHuaweiBootTokenRefreshReceiver extends BroadcastReceiver {
    public static final int NONE;

    static {
        NONE = 0;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
            BroadcastReceiver.PendingResult pendingResult = goAsync();
            AtomicBoolean finished = new AtomicBoolean(false);
            try {
                PushProviderSupport.fetchTokenIfHuawei(context, new ReceiverResultFinisher(finished, pendingResult, 1));
                return;
            } catch (Exception e) {
                if (finished.compareAndSet(false, true)) {
                    pendingResult.finish();
                }
                return;
            }
        }
    }
}
