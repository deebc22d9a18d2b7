/*
 * Checks PushTokenStore.storeToken against Flutter's prefs and the JobScheduler. With huawei
 * selected, the new token replaces the stored one, trimmed. The upload is marked pending, both
 * registration flags are cleared, the huawei generation rises by one and the reason is recorded.
 * An upload job naming the provider is then scheduled. With another provider selected, nothing is
 * stored.
 */
package app.fenrerix.nativecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTokenStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    }

    @Test
    public void aChangedTokenInvalidatesTheRegistrationAndQueuesItsUpload() {
        // Seeds a registered huawei state at generation 4 with an old token, so each assertion
        // shows one field the new token changes.
        prefs().edit().putString("flutter.push_selected_provider", "huawei").putString("flutter.huawei_token", "old-token")
            .putBoolean("flutter.huawei_registration_registered", true).putInt("flutter.huawei_registration_generation", 4)
            .putString("flutter.push_registration_provider", "huawei").putBoolean("flutter.push_registration_registered", true)
            .commit();

        PushTokenStore.storeToken(app, "  new-token ");

        SharedPreferences prefs = prefs();
        assertEquals("new-token", prefs.getString("flutter.huawei_token", null));
        assertTrue(prefs.getBoolean("flutter.huawei_upload_pending", false));
        assertFalse(prefs.getBoolean("flutter.huawei_registration_registered", true));
        assertEquals(5, prefs.getInt("flutter.huawei_registration_generation", 0));
        assertEquals("token_changed", prefs.getString("flutter.huawei_registration_invalidation_reason", null));
        assertFalse(prefs.getBoolean("flutter.push_registration_registered", true));
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job is looked up by the fixed id the store schedules it under; its extras name the
        // provider to upload for.
        JobInfo upload = scheduler.getPendingJob(5_917_442);
        assertEquals("huawei", upload.getExtras().getString("provider"));
    }

    @Test
    public void aTokenIsDroppedWhenHuaweiIsNotTheSelectedProvider() {
        // With fcm selected, the huawei token is not written and no upload is marked pending.
        prefs().edit().putString("flutter.push_selected_provider", "fcm").commit();

        PushTokenStore.storeToken(app, "token");

        assertNull(prefs().getString("flutter.huawei_token", null));
        assertFalse(prefs().getBoolean("flutter.huawei_upload_pending", false));
    }
}
