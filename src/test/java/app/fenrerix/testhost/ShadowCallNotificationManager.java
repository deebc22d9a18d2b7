package app.fenrerix.testhost;

import android.app.NotificationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Host part: a device that grants this calling app its declared USE_FULL_SCREEN_INTENT (Robolectric's notification
 * service answers false). Everything else is Robolectric's own notification manager shadow.
 */
@Implements(NotificationManager.class)
public class ShadowCallNotificationManager extends ShadowNotificationManager {
    @Implementation(minSdk = 34)
    protected boolean canUseFullScreenIntent() {
        return true;
    }
}
