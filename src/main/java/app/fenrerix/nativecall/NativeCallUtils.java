/*
 * Gives Java callers one static name for call-push parsing, call-notification suppression,
 * wake-locked dispatch, push and runtime state, call recovery and call identity, with no state or
 * logic of its own.
 */
package app.fenrerix.nativecall;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Map;

import app.fenrerix.app.FenrerixApplication;

/**
 * The name the app components use for NativeCallHelper's static entry points; every method hands
 * on to NativeCallHelper.
 */
public final class NativeCallUtils {
    /**
     * The private constructor keeps the class from being instantiated, since it only groups static
     * calls.
     */
    private NativeCallUtils() {
    }

    public static Map<String, String> parseJsonStringMap(String json) {
        return NativeCallHelper.parseStringMap(json);
    }

    public static void suppressCallNotification(Context context, String callId) {
        NativeCallHelper.suppressCallNotification(context, callId);
    }

    /**
     * onComplete is a Kotlin function type, so a Java caller passes a Function0 whose invoke
     * returns kotlin.Unit.INSTANCE.
     */
    public static void dispatchWithWakeLock(Context context, String identifier, kotlin.jvm.functions.Function0<kotlin.Unit> onComplete) {
        NativeCallHelper.dispatchWithWakeLock(context, identifier, onComplete);
    }

    public static void recordPushSelection(Context context, CapabilitySnapshot status) {
        NativeCallHelper.recordPushSelection(context, status);
    }

    public static RuntimeSnapshot resetNativePushRuntime(FenrerixApplication application) {
        return NativeCallHelper.resetNativePushRuntime(application);
    }

    /**
     * The public name differs from the helper's: this forwards to
     * NativeCallHelper.recoverActiveCall.
     */
    public static void recoverNativeCall(Context context) {
        NativeCallHelper.recoverActiveCall(context);
    }

    /**
     * Returns the helper's RuntimeSnapshot, so the caller sees the state the helper reports after
     * the foreground flag is applied.
     */
    public static RuntimeSnapshot setProcessForeground(ContextWrapper wrapper, boolean foreground) {
        return NativeCallHelper.setProcessForeground(wrapper, foreground);
    }

    public static CallResolution resolveCallIdentity(Map<String, String> data, String provider, long now, NativeCallPushSignaturePolicy keys) {
        return NativeCallHelper.resolveCallIdentity(data, provider, now, keys);
    }
}
