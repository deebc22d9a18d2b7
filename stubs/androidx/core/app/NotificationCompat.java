// Stand-in for androidx.core's NotificationCompat (called members only); hands on to android.app.Notification.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

public class NotificationCompat {
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_MAX = 2;
    public static final int DEFAULT_ALL = Notification.DEFAULT_ALL;
    public static final int DEFAULT_VIBRATE = Notification.DEFAULT_VIBRATE;
    public static final int DEFAULT_LIGHTS = Notification.DEFAULT_LIGHTS;
    public static final int VISIBILITY_PUBLIC = Notification.VISIBILITY_PUBLIC;
    public static final int BADGE_ICON_SMALL = Notification.BADGE_ICON_SMALL;
    public static final String CATEGORY_CALL = Notification.CATEGORY_CALL;
    public static final String CATEGORY_MISSED_CALL = "missed_call";
    public static final String CATEGORY_MESSAGE = Notification.CATEGORY_MESSAGE;
    public static final String CATEGORY_STATUS = Notification.CATEGORY_STATUS;

    /** A style applied to the framework builder when the notification is built. */
    public abstract static class Style {
        abstract void apply(Notification.Builder builder);
    }

    public static class BigTextStyle extends Style {
        private CharSequence text;

        public BigTextStyle bigText(CharSequence text) {
            this.text = text;
            return this;
        }

        @Override
        void apply(Notification.Builder builder) {
            builder.setStyle(new Notification.BigTextStyle().bigText(text));
        }
    }

    public static class CallStyle extends Style {
        private final Person person;
        private final PendingIntent decline;
        private final PendingIntent answer;
        private boolean video;

        private CallStyle(Person person, PendingIntent decline, PendingIntent answer) {
            this.person = person;
            this.decline = decline;
            this.answer = answer;
        }

        /**
         * Unlike the library, this factory checks nothing; CameraX's NotificationCompat rejects
         * null decline or answer intents and a person without a name right away.
         */
        public static CallStyle forIncomingCall(Person person, PendingIntent decline, PendingIntent answer) {
            return new CallStyle(person, decline, answer);
        }

        public CallStyle setIsVideo(boolean video) {
            this.video = video;
            return this;
        }

        @Override
        void apply(Notification.Builder builder) {
            if (Build.VERSION.SDK_INT >= 31) {
                builder.setStyle(Notification.CallStyle.forIncomingCall(person.toAndroidPerson(), decline, answer)
                    .setIsVideo(video));
            } else {
                // Before Android 12 there is no call style: the two actions go on the notification.
                builder.addAction(new Notification.Action.Builder(null, "Decline", decline).build());
                builder.addAction(new Notification.Action.Builder(null, "Answer", answer).build());
            }
        }
    }

    public static class Builder {
        private final Notification.Builder builder;
        private Style style;

        public Builder(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }
        public Builder setLargeIcon(Bitmap icon) { builder.setLargeIcon(icon); return this; }
        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }
        public Builder setTicker(CharSequence text) { builder.setTicker(text); return this; }
        public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }
        public Builder setFullScreenIntent(PendingIntent intent, boolean highPriority) { builder.setFullScreenIntent(intent, highPriority); return this; }
        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
        public Builder setOngoing(boolean ongoing) { builder.setOngoing(ongoing); return this; }
        public Builder setOnlyAlertOnce(boolean once) { builder.setOnlyAlertOnce(once); return this; }
        public Builder setPriority(int priority) { builder.setPriority(priority); return this; }
        public Builder setDefaults(int defaults) { builder.setDefaults(defaults); return this; }
        public Builder setSound(Uri sound) { builder.setSound(sound); return this; }
        public Builder setCategory(String category) { builder.setCategory(category); return this; }
        public Builder setVisibility(int visibility) { builder.setVisibility(visibility); return this; }
        public Builder setBadgeIconType(int type) { if (Build.VERSION.SDK_INT >= 26) builder.setBadgeIconType(type); return this; }
        public Builder setLights(int argb, int onMs, int offMs) { builder.setLights(argb, onMs, offMs); return this; }
        public Builder setUsesChronometer(boolean uses) { builder.setUsesChronometer(uses); return this; }
        public Builder setShowWhen(boolean show) { builder.setShowWhen(show); return this; }
        public Builder setTimeoutAfter(long durationMs) { if (Build.VERSION.SDK_INT >= 26) builder.setTimeoutAfter(durationMs); return this; }
        public Builder setStyle(Style style) { this.style = style; return this; }

        public Builder addPerson(Person person) {
            // Below API 28 this stub drops the person, whereas the library still hands it to the
            // framework as a legacy URI string.
            if (Build.VERSION.SDK_INT >= 28) builder.addPerson(person.toAndroidPerson());
            return this;
        }

        public Notification build() {
            if (style != null) style.apply(builder);
            return builder.build();
        }
    }
}
