/*
 * Builds a device-integrity report for the running app as nested maps of strings, numbers,
 * booleans and lists. buildReport runs a fixed series of local probes: root file paths,
 * root-manager packages, build tags, boot and security system properties, writable protected
 * mounts, hooking-framework traces and an attached debugger. Each probe adds string codes to one
 * of three insertion-ordered sets, and the set sizes decide a compromised flag and a risk hint.
 * The report then adds app identity (version, signer digest, installer source, fixed build
 * constants) and truncated or hashed device fields. Most probes catch their own failures, so a
 * broken probe only leaves out its indicator.
 */
package app.tokenstore;

import kotlin.Result.Failure;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.TextStreamsKt;
import kotlin.sequences.SequencesKt;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.os.Debug;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractCollection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import kotlin.text.StringsKt;

public abstract class DeviceIntegrityChecker {
    /**
     * Position in this list becomes the numeric suffix of the root.artifact_N indicator, so
     * reordering or inserting entries changes the codes that are reported.
     */
    public static final List<String> rootPaths = CollectionsKt.listOf(new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/su/bin/su", "/data/local/bin/su", "/data/local/xbin/su", "/data/adb/magisk", "/data/adb/ksu",
            "/data/adb/modules", "/system/app/Superuser.apk"});
    /**
     * As with rootPaths, the list position becomes the root.manager_N suffix, so the order is part
     * of the reported codes.
     */
    public static final List<String> rootManagerPackages = CollectionsKt.listOf(new String[]{"com.topjohnwu.magisk",
            "me.weishu.kernelsu", "com.koushikdutta.superuser", "eu.chainfire.supersu"});

    /**
     * Reads one system property, trims and lower-cases it, and adds the indicator when the matcher
     * accepts the value. Because getSystemProperty yields "" on failure, matchers must not treat
     * an empty value as a hit.
     */
    public static void addIfPropertyMatches(LinkedHashSet indicators, String property, String indicator,
            kotlin.jvm.functions.Function1 matcher) {
        try {
            String value = StringsKt.trim(getSystemProperty(property)).toString().toLowerCase(Locale.US);
            if ((Boolean) matcher.invoke(value)) {
                indicators.add(indicator);
            }
        } catch (Throwable e) {
            // The failure value is discarded, so an exception in the property read or in the
            // matcher leaves the set unchanged rather than aborting the report.
            kotlin.ResultKt.createFailure(e);
        }
    }

    /** The report under the name the device-integrity channel calls. */
    public static Map assess(Context androidContext) {
        return buildReport(androidContext);
    }

    /**
     * Probe order sets the order of codes within each set and in the combined indicators list. The
     * three sets are LinkedHashSets, so each code appears once and in first-added order.
     */
    public static Map buildReport(Context androidContext) {
        try {
            LinkedHashSet rootIndicators = new LinkedHashSet<>();
            LinkedHashSet bootIndicators = new LinkedHashSet<>();
            LinkedHashSet tamperIndicators = new LinkedHashSet<>();

            // The index advances for every path, whether it is found or not, so a hit on the fifth
            // path is reported as root.artifact_4.
            int index = 0;
            for (String root : rootPaths) {
                try {
                    File file = new File(root);
                    // Either check is enough. A SecurityException or other error for one path is
                    // caught here, and the loop moves on to the next path.
                    if (file.exists() || file.canExecute()) {
                        rootIndicators.add("root.artifact_" + index);
                    }
                } catch (Throwable e) {
                    kotlin.ResultKt.createFailure(e);
                }
                index++;
            }

            int managerIndex = 0;
            for (String packageName : rootManagerPackages) {
                Object installed;
                try {
                    // API 33 and above take the PackageInfoFlags overload, and older levels take
                    // the int overload. Only success or failure of the lookup matters, so the
                    // returned info is ignored.
                    if (Build.VERSION.SDK_INT >= 33) {
                        androidContext.getPackageManager().getPackageInfo(packageName,
                                PackageManager.PackageInfoFlags.of(0L));
                    } else {
                        androidContext.getPackageManager().getPackageInfo(packageName, 0);
                    }
                    installed = Boolean.TRUE;
                } catch (Throwable e) {
                    // getPackageInfo throws when the package is absent. The catch result is turned
                    // into false below when it is a Result.Failure.
                    installed = kotlin.ResultKt.createFailure(e);
                }
                if (installed instanceof Failure) {
                    installed = Boolean.FALSE;
                }
                if ((Boolean) installed) {
                    rootIndicators.add("root.manager_" + managerIndex);
                }
                managerIndex++;
            }

            try {
                String tags = Build.TAGS;
                if (tags != null) {
                    // Build.TAGS is split on commas and each tag is trimmed, so "release-keys,
                    // test-keys" matches. One match is enough, so the loop breaks.
                    for (Object tag : (Iterable) StringsKt.split(tags, new String[]{","}, false, 0)) {
                        if (StringsKt.trim((String) tag).toString().equals("test-keys")) {
                            tamperIndicators.add("build.test_keys");
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                kotlin.ResultKt.createFailure(e);
            }

            // getSystemProperty never throws, so an unreadable or missing property arrives as ""
            // and falls to the default branch with no indicator.
            String bootState = StringsKt.trim(getSystemProperty("ro.boot.verifiedbootstate")).toString()
                    .toLowerCase(Locale.US);
            // "orange" goes into the boot set, while "yellow" and "red" go into the tamper set.
            // Any other value, including "green", adds nothing.
            switch (bootState) {
                case "orange":
                    bootIndicators.add("boot.verified_state_unlocked");
                    break;
                case "yellow":
                case "red":
                    tamperIndicators.add("system.verified_boot_failure");
                    break;
                default:
                    break;
            }
            // Matches are exact after the helper's trim and lower-case: "0" sets the flag, while
            // "00" or "" do not.
            addIfPropertyMatches(bootIndicators, "ro.boot.flash.locked", "boot.flash_unlocked",
                    value -> "0".equals(value));
            addIfPropertyMatches(bootIndicators, "ro.boot.vbmeta.device_state", "boot.vbmeta_unlocked",
                    value -> "unlocked".equals(value));
            addIfPropertyMatches(tamperIndicators, "ro.secure", "system.ro_secure_disabled",
                    value -> "0".equals(value));
            addIfPropertyMatches(tamperIndicators, "ro.debuggable", "system.ro_debuggable_enabled",
                    value -> "1".equals(value));
            // An empty value is not flagged, so a device without this property reports nothing.
            // Any other value except "enforcing" is flagged; for example, "logging" adds
            // system.verity_not_enforcing.
            addIfPropertyMatches(tamperIndicators, "ro.boot.veritymode", "system.verity_not_enforcing",
                    value -> ((String) value).length() > 0 && !"enforcing".equals(value));

            // A protected partition mounted read-write.
            Object mountResult;
            // An unreadable /proc/mounts turns into a Failure in the outer catch below, and that
            // later counts as not writable.
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(new File("/proc/mounts")), kotlin.text.Charsets.UTF_8), 8192);
                boolean writable = false;
                try {
                    // Lines are read lazily from the one reader, and the loop stops at the first
                    // match without reading the rest of the file.
                    for (Iterator lines = SequencesKt.constrainOnce(TextStreamsKt.lineSequence(reader)).iterator(); lines.hasNext();) {
                        List fields = StringsKt.split((String) lines.next(), new char[]{' '}, false, 0);
                        // A /proc/mounts line is device, mount point, type and options separated
                        // by spaces. A line with fewer than four fields cannot carry options and
                        // is skipped.
                        if (fields.size() < 4) {
                            continue;
                        }
                        String mountPoint = (String) fields.get(1);
                        // Only these four exact mount points are checked, and only the exact "rw"
                        // option counts. For example, "rw,relatime" matches, while "ro,relatime"
                        // or a mount at "/system/foo" does not.
                        if ((mountPoint.equals("/system") || mountPoint.equals("/vendor")
                                || mountPoint.equals("/product") || mountPoint.equals("/system_ext"))
                                && StringsKt.split((CharSequence) fields.get(3), new char[]{','}, false, 0).contains("rw")) {
                            writable = true;
                            break;
                        }
                    }
                } catch (Throwable readFailure) {
                    // On a read error, the reader is closed and any close error is attached to the
                    // read error. The error is then rethrown to the outer catch, which records a
                    // Failure.
                    kotlin.io.CloseableKt.closeFinally(reader, readFailure);
                    throw readFailure;
                }
                // This close runs on the normal path, including after the early break.
                reader.close();
                mountResult = writable;
            } catch (Throwable e) {
                mountResult = kotlin.ResultKt.createFailure(e);
            }
            // A Failure counts as false, so read errors never raise this indicator.
            if ((Boolean) (mountResult instanceof Failure ? Boolean.FALSE : mountResult)) {
                tamperIndicators.add("system.protected_mount_writable");
            }

            Object xposedResult;
            try {
                // Checks whether a known hooking framework's bridge class is loadable in this
                // process. A ClassNotFoundException becomes a Failure, which counts as not found.
                Class.forName("de.robv.android.xposed.XposedBridge");
                xposedResult = Boolean.TRUE;
            } catch (Throwable e) {
                xposedResult = kotlin.ResultKt.createFailure(e);
            }
            boolean hookingEvidence;
            // When the class loads, the maps scan is skipped. Otherwise the check falls through to
            // scanning the process's own memory maps.
            if ((Boolean) (xposedResult instanceof Failure ? Boolean.FALSE : xposedResult)) {
                hookingEvidence = true;
            } else {
                // Libraries of known hooking frameworks mapped into this process.
                Object mapsResult;
                try {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(new FileInputStream(new File("/proc/self/maps")), kotlin.text.Charsets.UTF_8),
                            8192);
                    boolean found = false;
                    try {
                        for (Iterator lines = SequencesKt.constrainOnce(TextStreamsKt.lineSequence(reader)).iterator(); lines.hasNext();) {
                            // Each line is lower-cased and checked for three framework name
                            // fragments, so a match anywhere in a mapped library path is enough.
                            // For example, a path containing an upper-case fragment still matches.
                            String line = ((String) lines.next()).toLowerCase(Locale.US);
                            if (StringsKt.contains(line, "frida", false) || StringsKt.contains(line, "xposed", false)
                                    || StringsKt.contains(line, "substrate", false)) {
                                found = true;
                                break;
                            }
                        }
                    } catch (Throwable readFailure) {
                        // This follows the same close-then-rethrow handling as the mounts scan, so
                        // an unreadable maps file yields false.
                        kotlin.io.CloseableKt.closeFinally(reader, readFailure);
                        throw readFailure;
                    }
                    reader.close();
                    mapsResult = found;
                } catch (Throwable e) {
                    mapsResult = kotlin.ResultKt.createFailure(e);
                }
                hookingEvidence = (Boolean) (mapsResult instanceof Failure ? Boolean.FALSE : mapsResult);
            }
            if (hookingEvidence) {
                tamperIndicators.add("runtime.hooking_evidence");
            }
            // This probe has no guard of its own, so an exception here would reach the outer catch
            // and abort the whole report.
            if (Debug.isDebuggerConnected()) {
                tamperIndicators.add("runtime.debugger_attached");
            }

            // Root codes come first, then boot codes, then tamper codes. All three sets are
            // disjoint by prefix, so nothing is lost when they are merged.
            AbstractCollection indicators = new LinkedHashSet<>();
            indicators.addAll(rootIndicators);
            indicators.addAll(bootIndicators);
            indicators.addAll(tamperIndicators);
            // Two root codes, two tamper codes, or at least one of each make the device
            // compromised. Boot codes never count toward this. For example, one root.manager plus
            // runtime.debugger_attached is compromised, while one root code alone is not.
            boolean compromised = rootIndicators.size() >= 2 || tamperIndicators.size() >= 2
                    || (!rootIndicators.isEmpty() && !tamperIndicators.isEmpty());
            String riskHint;
            // The hint is chosen as follows. A compromised device gives restricted_candidate. Only
            // boot codes give caution_candidate. No codes at all give no_local_indicators. A
            // single root or tamper code with nothing from the other set gives review_required.
            if (compromised) {
                riskHint = "restricted_candidate";
            } else if (rootIndicators.isEmpty() && tamperIndicators.isEmpty()) {
                if (!bootIndicators.isEmpty()) {
                    riskHint = "caution_candidate";
                } else {
                    riskHint = "no_local_indicators";
                }
            } else {
                riskHint = "review_required";
            }
            // The log shows the hint and the three counts only, never the individual indicator
            // codes.
            Log.i("ExampleDeviceIntegrity",
                    "assessment=" + riskHint + " root_count=" + rootIndicators.size() + " boot_count="
                            + bootIndicators.size() + " tamper_count=" + tamperIndicators.size());

            kotlin.Pair compromisedPair = new kotlin.Pair("compromised", compromised);
            kotlin.Pair indicatorsPair = new kotlin.Pair("indicators", CollectionsKt.toList(indicators));
            Map categories = MapsKt.mapOf(new kotlin.Pair[]{
                    new kotlin.Pair("root", CollectionsKt.toList(rootIndicators)),
                    new kotlin.Pair("bootloader", CollectionsKt.toList(bootIndicators)),
                    new kotlin.Pair("tamper", CollectionsKt.toList(tamperIndicators))});
            kotlin.Pair categoriesPair = new kotlin.Pair("categories", categories);
            kotlin.Pair riskHintPair = new kotlin.Pair("riskHint", riskHint);
            kotlin.Pair detectorPair = new kotlin.Pair("detector", "android_native_signals_v2");
            kotlin.Pair heuristicPair = new kotlin.Pair("heuristic", Boolean.TRUE);
            // The literal 'Z' is correct only because the zone is set to UTC on the next line. The
            // output looks like 2024-01-02T03:04:05.678Z.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            kotlin.Pair checkedAtPair = new kotlin.Pair("checkedAt", format.format(new Date()));
            kotlin.Pair playServicesPair = new kotlin.Pair("googlePlayServicesRequired", Boolean.FALSE);
            // A single boxed value is reused for both protocolGeneration and securityGeneration in
            // the app map.
            Integer generation = 1;

            Object packageInfoResult;
            try {
                int sdkInt = Build.VERSION.SDK_INT;
                // Flag 134217728 is PackageManager.GET_SIGNING_CERTIFICATES, which fills
                // signingInfo. Below API 28, flag 64 (GET_SIGNATURES) fills the older signatures
                // array instead.
                if (sdkInt >= 33) {
                    packageInfoResult = androidContext.getPackageManager().getPackageInfo(
                            androidContext.getPackageName(), PackageManager.PackageInfoFlags.of(134217728L));
                } else {
                    int flags = sdkInt >= 28 ? 134217728 : 64;
                    packageInfoResult = androidContext.getPackageManager()
                            .getPackageInfo(androidContext.getPackageName(), flags);
                }
            } catch (Throwable e) {
                packageInfoResult = kotlin.ResultKt.createFailure(e);
            }
            // A failed lookup leaves info null. In that case versionCode stays 0, versionName
            // becomes "" and the signature digest becomes "".
            PackageInfo info = (PackageInfo) (packageInfoResult instanceof Failure ? null : packageInfoResult);
            int sdkInt = Build.VERSION.SDK_INT;
            long versionCode = 0L;
            // API 28 and above read the long version code. Older levels read the int field, which
            // widens to long.
            if (sdkInt >= 28) {
                if (info != null) {
                    versionCode = info.getLongVersionCode();
                }
            } else if (info != null) {
                versionCode = info.versionCode;
            }

            byte[] signatureBytes = null;
            if (info != null) {
                Signature[] signers = null;
                if (sdkInt >= 28) {
                    SigningInfo signingInfo = info.signingInfo;
                    if (signingInfo != null) {
                        signers = signingInfo.getApkContentsSigners();
                    }
                } else {
                    signers = info.signatures;
                }
                // Only the first signer is hashed. An empty array or a null first entry leaves
                // signatureBytes null.
                if (signers != null && signers.length != 0 && signers[0] != null) {
                    signatureBytes = signers[0].toByteArray();
                }
            }
            // Bit value 2 is ApplicationInfo.FLAG_DEBUGGABLE. This describes the app's own build
            // and is separate from the ro.debuggable system property checked above.
            boolean debuggable = (androidContext.getApplicationInfo().flags & 2) != 0;
            kotlin.Pair packageNamePair = new kotlin.Pair("packageName", androidContext.getPackageName());
            kotlin.Pair versionCodePair = new kotlin.Pair("versionCode", versionCode);
            String versionName;
            if (info == null || (versionName = info.versionName) == null) {
                versionName = "";
            }
            kotlin.Pair versionNamePair = new kotlin.Pair("versionName", versionName);
            String signatureDigest;
            if (signatureBytes != null) {
                // Base64 flags 11 combine URL_SAFE, NO_WRAP and NO_PADDING. As a result, a 32-byte
                // SHA-256 digest becomes a 43-character string with no "=" or line break.
                signatureDigest = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(signatureBytes),
                        11);
            } else {
                signatureDigest = "";
            }
            kotlin.Pair signaturePair = new kotlin.Pair("signatureSha256", signatureDigest);

            Object installerResult;
            try {
                // API 30 and above use getInstallSourceInfo, while older levels use
                // getInstallerPackageName. Either may throw for an unknown package, which becomes
                // a Failure and then null.
                if (sdkInt >= 30) {
                    installerResult = androidContext.getPackageManager()
                            .getInstallSourceInfo(androidContext.getPackageName()).getInstallingPackageName();
                } else {
                    installerResult = androidContext.getPackageManager()
                            .getInstallerPackageName(androidContext.getPackageName());
                }
            } catch (Throwable e) {
                installerResult = kotlin.ResultKt.createFailure(e);
            }
            String installerPackage = (String) (installerResult instanceof Failure ? null : installerResult);
            String installerSource;
            if (installerPackage != null) {
                // Three package names map to package_installer, and two others each map to their
                // own store label. Any other non-null name becomes "other", and a null or failed
                // lookup becomes "unknown".
                switch (installerPackage) {
                    case "com.miui.packageinstaller":
                        installerSource = "package_installer";
                        break;
                    case "com.huawei.appmarket":
                        installerSource = "huawei_appgallery";
                        break;
                    case "com.android.vending":
                        installerSource = "google_play";
                        break;
                    case "com.google.android.packageinstaller":
                        installerSource = "package_installer";
                        break;
                    case "com.android.packageinstaller":
                        installerSource = "package_installer";
                        break;
                    default:
                        installerSource = "other";
                        break;
                }
            } else {
                installerSource = "unknown";
            }

            // The runtime values sit beside fixed release and build constants. Changing those
            // constants changes what every report claims about the build.
            Map app = MapsKt.mapOf(new kotlin.Pair[]{
                    packageNamePair,
                    versionCodePair,
                    versionNamePair,
                    signaturePair,
                    new kotlin.Pair("installerSource", installerSource),
                    new kotlin.Pair("releaseId", "1bfb6190-cf4e-4854-a255-4cd075465f06"),
                    new kotlin.Pair("buildId", "production-huawei-android-1-0-35-123"),
                    new kotlin.Pair("protocolGeneration", generation),
                    new kotlin.Pair("securityGeneration", generation),
                    new kotlin.Pair("releaseManifestSha256",
                            "f5a5fcc332fee36cb661bb6f45a7ed3d0361f883e15f9426d52a487c4c91f8d3"),
                    new kotlin.Pair("debuggable", debuggable)});
            kotlin.Pair appPair = new kotlin.Pair("app", app);

            kotlin.Pair[] deviceEntries = new kotlin.Pair[5];
            // take caps length without failing on short values. For example, a 200-character model
            // is cut to its first 120 characters, while an 8-character one is kept whole.
            deviceEntries[0] = new kotlin.Pair("manufacturer", StringsKt.take(Build.MANUFACTURER, 80));
            deviceEntries[1] = new kotlin.Pair("model", StringsKt.take(Build.MODEL, 120));
            deviceEntries[2] = new kotlin.Pair("sdkInt", Integer.valueOf(Build.VERSION.SDK_INT));
            deviceEntries[3] = new kotlin.Pair("osBuild", StringsKt.take(Build.DISPLAY, 160));
            // Only a SHA-256 digest of the build fingerprint is reported. It is encoded with the
            // same Base64 flags as the signer digest, so it is also 43 characters.
            byte[] fingerprintBytes = Build.FINGERPRINT.getBytes(kotlin.text.Charsets.UTF_8);
            String fingerprintDigest = Base64.encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(fingerprintBytes), 11);
            deviceEntries[4] = new kotlin.Pair("buildFingerprintDigest", fingerprintDigest);
            kotlin.Pair devicePair = new kotlin.Pair("device", MapsKt.mapOf(deviceEntries));

            // These are the top-level report keys. Kotlin's mapOf keeps this insertion order.
            return MapsKt.mapOf(new kotlin.Pair[]{
                    compromisedPair,
                    indicatorsPair,
                    categoriesPair,
                    riskHintPair,
                    detectorPair,
                    heuristicPair,
                    checkedAtPair,
                    playServicesPair,
                    appPair,
                    devicePair});
        } catch (Throwable thrown) {
            // Anything thrown outside the per-probe guards leaves buildReport with its original
            // type rather than wrapped, and no partial report is returned.
            throw sneakyThrow(thrown);
        }
    }

    // SystemProperties is hidden API, so it is read reflectively; failures yield "".
    public static String getSystemProperty(String key) {
        Object value;
        try {
            // This looks up the static get(String, String) overload, and "" is passed as its
            // default. A null receiver is used because the method is static.
            Method method = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            Object result = method.invoke(null, key, "");
            value = null;
            // A null return is also turned into "", so callers can trim and compare without null
            // checks.
            if (result != null) {
                value = result.toString();
            }
            if (value == null) {
                value = "";
            }
        } catch (Throwable e) {
            value = kotlin.ResultKt.createFailure(e);
        }
        // Any reflection failure, such as a missing class or a denied access, ends up as "".
        return (String) (value instanceof Failure ? "" : value);
    }

    // Rethrows checked exceptions (e.g. from MessageDigest) unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
