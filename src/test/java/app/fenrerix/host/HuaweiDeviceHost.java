package app.fenrerix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.pm.PackageInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowJobService;

/** The host's part for Huawei push: the device, HMS Core and JobScheduler. */
public final class HuaweiDeviceHost {
    private HuaweiDeviceHost() {
    }

    /** A Huawei phone with HMS Core installed. */
    public static void huaweiPhone(Application app) {
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowBuild.setBrand("HUAWEI");
        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = "com.huawei.hwid";
        shadowOf(app.getPackageManager()).installPackage(hmsCore);
    }

    /** What the Flutter side stores once the user has picked Huawei push and logged in. */
    public static void signedIn(Application app, boolean loggedIn) {
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putString("flutter.push_selected_provider", "huawei")
            .putBoolean("flutter.is_logged_in", loggedIn)
            .putString("flutter.user_id", "user-7")
            .putString("flutter.device_id", "device-7")
            .commit();
    }

    /** JobScheduler's part: starts the scheduled job on its service; returns the service once it finished. */
    public static <T extends JobService> T runJob(Application app, Class<T> serviceClass, int jobId) throws Exception {
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(jobId);
        if (job == null) throw new AssertionError("job " + jobId + " is not scheduled");
        JobParameters parameters = new JobParameters(null, null, jobId, job.getExtras(), null, null, 0, false, false,
            false, null, null, null);
        T service = Robolectric.buildService(serviceClass).create().get();
        service.onStartJob(parameters);
        ShadowJobService shadow = shadowOf(service);
        long end = System.currentTimeMillis() + 15_000;
        while (!shadow.getIsJobFinished()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("job " + jobId + " did not finish");
            Thread.sleep(20);
        }
        return service;
    }
}
