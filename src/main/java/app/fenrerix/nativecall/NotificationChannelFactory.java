/*
 * Builds the app's notification channels, each with a fixed id and importance level, and applies
 * the per-channel settings (badge, vibration, lights, lockscreen visibility) that callers choose.
 * It also starts a transient audio focus request. Settings must be applied before the channel is
 * registered with NotificationManager.createNotificationChannel, because Android ignores most
 * later changes an app makes to a channel that already exists. Every member is static, so the
 * class is never instantiated.
 */
package app.fenrerix.nativecall;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * Channel factory helpers. The ids must match the ids used when posting; for example,
 * fenrerix_incoming_calls_v10 is also looked up before posting an incoming call.
 */
public abstract class NotificationChannelFactory {
    /**
     * IMPORTANCE_HIGH lets alerts on this channel make a sound and appear as heads-up
     * notifications.
     */
    public static NotificationChannel createSystemAlertsChannel(String name) {
        return new NotificationChannel("fenrerix_system_alerts_v2", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void enableBadge(NotificationChannel notificationChannel) {
        notificationChannel.setShowBadge(true);
    }

    /**
     * An IMPORTANCE_NONE channel's notifications are not shown to the user.
     */
    public static NotificationChannel createLocationChannel(String name) {
        return new NotificationChannel("geolocator_channel_01", name, NotificationManager.IMPORTANCE_NONE);
    }

    /**
     * The parameter order differs from the NotificationChannel constructor's (id, name,
     * importance), so positional callers must pass importance first.
     */
    public static NotificationChannel createChannel(int importance, String id, String name) {
        return new NotificationChannel(id, name, importance);
    }

    public static NotificationChannel createMessagesChannel(String name) {
        return new NotificationChannel("fenrerix_messages_v5", name, NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * Transient gain asks for focus for a short time. The caller still adds its attributes and
     * listener and calls build before requesting focus.
     */
    public static AudioFocusRequest.Builder createAudioFocusBuilder() {
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public static void noOp() {
    }

    /**
     * VISIBILITY_PUBLIC shows the whole notification on a secure lock screen, not a redacted
     * version.
     */
    public static void setLockscreenPublic(NotificationChannel notificationChannel) {
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    /**
     * IMPORTANCE_MAX is the highest importance level a channel can have.
     */
    public static NotificationChannel createIncomingCallsChannel(String name) {
        return new NotificationChannel("fenrerix_incoming_calls_v10", name, NotificationManager.IMPORTANCE_MAX);
    }

    /**
     * Like lights and badges, this only takes effect if it is set before the channel is first
     * created.
     */
    public static void enableVibration(NotificationChannel notificationChannel) {
        notificationChannel.enableVibration(true);
    }

    public static void checkChannel(NotificationManager notificationManager, String channelId) {
        notificationManager.getNotificationChannel(channelId);
    }

    public static NotificationChannel createMissedCallsChannel(String name) {
        return new NotificationChannel("fenrerix_missed_calls_v4", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void enableLights(NotificationChannel notificationChannel) {
        notificationChannel.enableLights(true);
    }
}
