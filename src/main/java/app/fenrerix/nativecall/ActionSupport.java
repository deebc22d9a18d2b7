/*
 * Every method here is a static pass-through: it calls the NativeCallHelper method of the same
 * name with the same arguments in the same order and returns its result. It adds no checks and
 * keeps no state, so all handling of null, empty or failing input is NativeCallHelper's.
 */
package app.fenrerix.nativecall;

import android.content.Context;

import java.util.Map;

/**
 * The NativeCallHelper functions under the name the Huawei token and presentation tasks use.
 */
public final class ActionSupport {
    /**
     * Private, so this holder of static forwarders is not instantiated from outside.
     */
    private ActionSupport() {
    }

    public static int currentEpochSeconds() {
        return NativeCallHelper.currentEpochSeconds();
    }

    public static void recordLastError(Context context, String platform, String code) {
        NativeCallHelper.recordLastError(context, platform, code);
    }

    public static boolean isNotificationShown(Context context, Map<String, String> data) {
        return NativeCallHelper.isNotificationShown(context, data);
    }

    public static Claim acquirePresentationClaim(Context context, String eventType, Map<String, String> data) {
        return NativeCallHelper.acquirePresentationClaim(context, eventType, data);
    }

    public static void cancelIncomingNotifications(Context context, Map<String, String> data) {
        NativeCallHelper.cancelIncomingNotifications(context, data);
    }

    /**
     * httpStatus is a boxed Integer, so a null status passes through as is.
     */
    public static void recordHuaweiUploadResult(Context context, Integer httpStatus, String responseClass, String errorClass, boolean received) {
        NativeCallHelper.recordHuaweiUploadResult(context, httpStatus, responseClass, errorClass, received);
    }
}
