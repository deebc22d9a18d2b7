/*
 * Detects whether Huawei push can be used on this device and reports the result.
 * detectCapabilities collects device strings, HMS availability, Push Kit, the manifest app id and
 * AGC config values into a CapabilitySnapshot. It picks "huawei" as the provider only when the
 * device is Huawei or Honor branded, HMS returns 0, Push Kit starts and an app id exists;
 * otherwise it picks "websocket". fetchAppToken combines that snapshot with a stored provider
 * preference to decide whether to start a token thread. The last six methods only forward to
 * earlier ones under other names.
 */
package app.fenrerix.nativecall;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import agc.AgcOptionsProvider;
import agcimpl.AgcOptionsReader;
import collections.CollectionUtils;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import common.PackageInfoCompat;
import kotlin.Result.Failure;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.text.StringsKt;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.push.HmsMessaging;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PushProviderSupport {
    public static final AtomicBoolean sdkInitialized = new AtomicBoolean(false);

    /**
     * Builds the diagnostics map from fixed compiledProvider and releaseChannel strings plus four
     * snapshot fields; the other snapshot fields are left out.
     */
    public static Map capabilityDetails(CapabilitySnapshot snapshot) {
        return MapsKt.mapOf(
                new Pair("compiledProvider", "huawei"),
                new Pair("releaseChannel", "huawei_android"),
                new Pair("providerConfigured", Boolean.valueOf(snapshot.providerConfigured)),
                new Pair("hmsAvailabilityCode", Integer.valueOf(snapshot.hmsAvailabilityCode)),
                new Pair("pushKitAvailable", Boolean.valueOf(snapshot.pushKitAvailable)),
                new Pair("appIdResolved", Boolean.valueOf(snapshot.appIdResolved))
        );
    }

    public static CapabilitySnapshot detectCapabilities(Context context) {
        Object configResult;
        Object pushKitResult;

        Context applicationContext = context.getApplicationContext();
        boolean byFlags = isHuaweiOs();
        // -1 marks a non-Huawei device, where HMS is never queried; only 0 is treated as available
        // below.
        int hmsAvailabilityCode = byFlags ? HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(applicationContext) : -1;
        boolean booleanValue = false;
        if (byFlags && hmsAvailabilityCode == 0) {
            // Creating the HmsMessaging instance is the Push Kit probe; any Throwable counts as
            // unavailable and is not rethrown.
            try {
                HmsMessaging.getInstance(applicationContext);
                pushKitResult = Boolean.TRUE;
            } catch (Throwable th) {
                pushKitResult = ResultKt.createFailure(th);
            }

            Boolean bool = Boolean.FALSE;
            if (!(pushKitResult instanceof Failure)) {
                bool = (Boolean) pushKitResult;
            }
            booleanValue = bool.booleanValue();

        }
        boolean appIdBlank = StringsKt.isBlank(getAppId(applicationContext));
        boolean appIdResolved = !appIdBlank;
        // Example: a Huawei device with HMS code 0 and a working Push Kit but a blank manifest app
        // id still gets "websocket".
        String provider = (appIdBlank || !booleanValue) ? "websocket" : "huawei";

        // AGC options are read only on Huawei-family devices. A failure or a non-Huawei device
        // leaves options null, so the project id and region become "".
        if (byFlags) {
            try {
                configResult = AgcOptionsProvider.getInstance(applicationContext);
            } catch (Throwable th2) {
                configResult = ResultKt.createFailure(th2);
            }
            if (configResult instanceof Failure) {
                configResult = null;
            }
        } else {
            configResult = null;
        }
        AgcOptionsProvider options = (AgcOptionsProvider) configResult;
        String string = options != null ? ((AgcOptionsReader) options).getString("/client/project_id") : null;
        String projectId = string == null ? "" : string;
        // A blank project id falls back to the AGC app id.
        if (StringsKt.isBlank(projectId)) {
            String string2 = options != null ? ((AgcOptionsReader) options).getString("/client/app_id") : null;
            if (string2 == null) {
                string2 = "";
            }
            projectId = string2;
        }

        String region = options != null ? ((AgcOptionsReader) options).getString("/region") : null;
        if (region == null) {
            region = "";
        }

        // Build fields may be null, so each one is guarded and trimmed before it is stored.
        String manufacturer = StringsKt.trim(Build.MANUFACTURER == null ? "" : Build.MANUFACTURER).toString();
        String brand = StringsKt.trim(Build.BRAND == null ? "" : Build.BRAND).toString();
        String model = StringsKt.trim(Build.MODEL == null ? "" : Build.MODEL).toString();

        Iterable asList = (Iterable) CollectionsKt.listOf(new String[]{"com.huawei.hwid", "com.huawei.hms"});
        boolean hmsInstalled = false;
        // Packages are checked in order and the loop stops at the first installed one.
        // NameNotFoundException moves on to the next name, and any other exception propagates out
        // of detectCapabilities.
        if (!(asList instanceof Collection) || !((Collection) asList).isEmpty()) {
            Iterator it = asList.iterator();


            while (true) {
                if (it.hasNext()) {
                    String packageName = (String) it.next();
                    try {
                        // API 33 and above use the compat helper with flags; older releases use
                        // the int-flag overload.
                        boolean isAtLeast = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
                        if (isAtLeast) {
                            PackageInfoCompat.getPackageInfo(applicationContext.getPackageManager(), packageName, PackageInfoCompat.packageInfoFlags());
                        } else {
                            applicationContext.getPackageManager().getPackageInfo(packageName, 0);
                        }


                        hmsInstalled = true;
                        break;
                    } catch (PackageManager.NameNotFoundException unused) {
                        // not installed, try the next package
                    }
                } else {
                    break;
                }
            }

        }



        // The release channel label is chosen in order: huawei provider, then non-Huawei device,
        // then blank app id, else HMS push unavailable. For example, a Huawei phone with an app id
        // but HMS code 1 gets huawei_android_hms_push_unavailable. The project id is stored only
        // as a hash, or "unavailable" when blank.
        return new CapabilitySnapshot(
                appIdResolved,
                manufacturer,
                brand,
                model,
                byFlags,
                hmsInstalled,
                hmsAvailabilityCode,
                booleanValue,
                appIdResolved,
                provider,
                provider.equals("huawei") ? "huawei_android_with_hms_push_kit" : !byFlags ? "huawei_android_non_huawei_device" : appIdBlank ? "huawei_android_configuration_unavailable" : "huawei_android_hms_push_unavailable",
                StringsKt.trim(Build.DISPLAY == null ? "" : Build.DISPLAY).toString(),
                StringsKt.trim(Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE).toString(),
                StringsKt.isBlank(projectId) ? "unavailable" : PushTokenScheduler.hashToken(projectId),
                StringsKt.isBlank(region) ? "not_exposed" : region
        );
    }

    /**
     * Sets HMS auto-init, reads the value back, records it through NativeCallHelper and returns
     * it. Any Exception is recorded and returned as its simple class name with false; other
     * Throwables are not caught.
     */
    public static AutoInitResult updateAutoInit(Context context, boolean enabled) {
        try {
            HmsMessaging hmsMessaging = HmsMessaging.getInstance(context.getApplicationContext());
            hmsMessaging.setAutoInitEnabled(enabled);
            boolean autoInitEnabled = hmsMessaging.isAutoInitEnabled();

            NativeCallHelper.recordHuaweiAutoInit(context, null, autoInitEnabled);
            return new AutoInitResult(null, autoInitEnabled);
        } catch (Exception exception) {
            NativeCallHelper.recordHuaweiAutoInit(context, exception.getClass().getSimpleName(), false);
            return (new AutoInitResult(exception.getClass().getSimpleName(), false));
        }
    }

    public static boolean isHuaweiOs() {
        // Joins manufacturer and brand with a space, lowercases with Locale.ROOT and looks for
        // "huawei" or "honor" anywhere, so Honor-branded phones count as Huawei family.
        String deviceLabel = StringsKt.trim(CollectionUtils.joinToString((Iterable) CollectionsKt.listOf(new String[]{Build.MANUFACTURER, Build.BRAND}), " ", null, null, null, 62)).toString().toLowerCase(Locale.ROOT);
        return StringsKt.contains(deviceLabel, "huawei", false) || StringsKt.contains(deviceLabel, "honor", false);
    }

    public static void fetchAppToken(Context context, ReceiverResultFinisher callback) {
        Context app = context.getApplicationContext();
        // Reads the Flutter shared_preferences store, where keys carry the "flutter." prefix. Any
        // stored provider other than huawei, compared trimmed and case-insensitively, finishes the
        // callback at once.
        String selectedProvider = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getString("flutter.push_selected_provider", null);
        if (!StringsKt.trim(selectedProvider == null ? "" : selectedProvider).toString().toLowerCase(Locale.ROOT).equals(StringsKt.trim("huawei").toString().toLowerCase(Locale.ROOT))) {
            callback.finish();
            return;
        }

        CapabilitySnapshot snapshot = detectCapabilities(app);
        // The callback is finished here on every path except the one that starts a thread; that
        // thread is handed the callback instead.
        if (snapshot.huaweiFamilyDevice && snapshot.hmsAvailabilityCode == 0 && snapshot.pushKitAvailable) {
            String appId = getAppId(app);
            if (StringsKt.isBlank(appId)) {
                callback.finish();
            } else {
                // The fetch runs on a new plain thread and gets the application context, the
                // callback and the resolved app id.
                new Thread(new TaskRunnable(app, callback, appId, 2)).start();
            }
        } else {
            callback.finish();
        }
    }

    /**
     * Reads the HMS app id from manifest meta-data and strips an "appid=" prefix and surrounding
     * spaces. Any failure, including a missing meta-data bundle, yields "".
     */
    public static String getAppId(Context context) {
        Object appIdResult;
        try {
            android.content.pm.ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String obj = applicationInfo.metaData.getString("com.huawei.hms.client.appid");
            if (obj == null) {
                obj = "";
            }
            appIdResult = StringsKt.trim(StringsKt.removePrefix(obj, "appid=")).toString();
        } catch (Throwable th) {
            appIdResult = ResultKt.createFailure(th);
        }
        return (String) (appIdResult instanceof Failure ? "" : appIdResult);
    }

    /**
     * Returns true only for "huawei" after trimming and lowercasing. Otherwise it reports
     * PUSH_PROVIDER_CONFLICT with the normalized request and returns false; since a result is
     * answered only once, the caller must not reply again.
     */
    public static boolean checkProviderMatch(String provider, io.flutter.plugin.common.MethodChannel.Result callback) {
        String requestedProvider = StringsKt.trim(provider == null ? "" : provider).toString().toLowerCase(Locale.ROOT);
        if (requestedProvider.equals("huawei")) {
            return true;
        }
        callback.error("PUSH_PROVIDER_CONFLICT", "Requested provider does not match the compiled Android variant.", MapsKt.mapOf(new Pair("requestedProvider", requestedProvider), new Pair("compiledProvider", "huawei"), new Pair("releaseChannel", "huawei_android")));
        return false;
    }

    // The names the push channel handler and FenrerixApplication use for the methods above.
    public static CapabilitySnapshot probeHuaweiState(Context context) {
        return detectCapabilities(context);
    }

    public static Map toDiagnosticsMap(CapabilitySnapshot snapshot) {
        return capabilityDetails(snapshot);
    }

    public static String readAppId(Context context) {
        return getAppId(context);
    }

    public static AutoInitResult setAutoInitEnabled(Context context, boolean enabled) {
        return updateAutoInit(context, enabled);
    }

    public static boolean isHuaweiDevice() {
        return isHuaweiOs();
    }

    public static void fetchTokenIfHuawei(Context context, ReceiverResultFinisher callback) {
        fetchAppToken(context, callback);
    }
}
