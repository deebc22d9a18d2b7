package app.camera;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Lookups of the app's current notification channels by role, and the foreground-service start
 * that each API level allows. The lookups need API 26; callers check the level first.
 */
public final class NotificationChannelHelper {

    private NotificationChannelHelper() {
    }

    /** The channels carry no group, so nothing has to exist before one is built. */
    public static void ensureGroup() {
    }

    public static NotificationChannel findMessageChannel(NotificationManager manager) {
        return manager.getNotificationChannel("fenrerix_messages_v5");
    }

    public static NotificationChannel findHuaweiChatChannel(NotificationManager manager) {
        return manager.getNotificationChannel("fenrerix_huawei_chat_system_v7");
    }

    /** The Huawei channel is the chat-system channel. */
    public static NotificationChannel findHuaweiChannel(NotificationManager manager) {
        return findHuaweiChatChannel(manager);
    }

    public static NotificationChannel findIncomingCallChannel(NotificationManager manager) {
        return manager.getNotificationChannel("fenrerix_incoming_calls_v10");
    }

    public static NotificationChannel findMissedCallChannel(NotificationManager manager) {
        return manager.getNotificationChannel("fenrerix_missed_calls_v4");
    }

    /** From API 26 a service started in the background must be started as a foreground service. */
    public static ComponentName startForegroundCompat(Context context, Intent intent) {
        return Build.VERSION.SDK_INT >= 26 ? context.startForegroundService(intent) : context.startService(intent);
    }
}
