package app.fenrerix.nativecall;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioFocusRequest;

/**
 * Channel factory helpers. The ids must match the ids used when posting; for example,
 * fenrerix_incoming_calls_v10 is also looked up before posting an incoming call.
 */
public abstract class NotificationChannelFactory {
    public static NotificationChannel createSystemAlertsChannel(String name) {
        // Importance 4 is IMPORTANCE_HIGH.
        return new NotificationChannel("fenrerix_system_alerts_v2", name, 4);
    }

    public static void enableBadge(NotificationChannel notificationChannel) {
        notificationChannel.setShowBadge(true);
    }

    public static NotificationChannel createLocationChannel(String name) {
        return new NotificationChannel("geolocator_channel_01", name, 0);
    }

    public static NotificationChannel createChannel(int importance, String id, String name) {
        return new NotificationChannel(id, name, importance);
    }

    public static NotificationChannel createMessagesChannel(String name) {
        return new NotificationChannel("fenrerix_messages_v5", name, 4);
    }

    public static AudioFocusRequest.Builder createAudioFocusBuilder() {
        // Focus gain 2 is AUDIOFOCUS_GAIN_TRANSIENT.
        return new AudioFocusRequest.Builder(2);
    }

    public static void noOp() {
    }

    public static void setLockscreenPublic(NotificationChannel notificationChannel) {
        // Visibility 1 is VISIBILITY_PUBLIC, so the full content shows on the lock screen.
        notificationChannel.setLockscreenVisibility(1);
    }

    public static NotificationChannel createIncomingCallsChannel(String name) {
        // Importance 5 is IMPORTANCE_MAX, the highest channel importance.
        return new NotificationChannel("fenrerix_incoming_calls_v10", name, 5);
    }

    public static void enableVibration(NotificationChannel notificationChannel) {
        notificationChannel.enableVibration(true);
    }

    public static void checkChannel(NotificationManager notificationManager, String channelId) {
        notificationManager.getNotificationChannel(channelId);
    }

    public static NotificationChannel createMissedCallsChannel(String name) {
        return new NotificationChannel("fenrerix_missed_calls_v4", name, 4);
    }

    public static void enableLights(NotificationChannel notificationChannel) {
        notificationChannel.enableLights(true);
    }
}
