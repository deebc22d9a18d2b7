/*
 * Calls each device and settings channel of MainActivity the way Dart does, through the Flutter
 * engine's DartExecutor on channels named with the app prefix. Every test starts a resumed
 * MainActivity. Robolectric shadows supply the window, power manager, audio manager, package
 * manager, Bluetooth adapter and started activities and services. Each DartExecutor.Reply exposes
 * done, value, errorCode and a replies count. Asynchronous replies such as foreground-service
 * starts and BLE scans are driven by advancing the main looper clock, so timeouts and their lower
 * bounds can be checked to the millisecond.
 */
package app.fenrerix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.PowerManager;
import android.net.Uri;
import android.provider.Settings;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device and settings channels (issue 11), each reached as Dart reaches it after MainActivity starts;
 * the device's radio, audio hardware, power manager and settings screens are Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceChannelsTest {
    /**
     * Each channel name is this prefix plus its short name, for example the prefix followed by
     * "iot_ble".
     */
    private static final String PREFIX = "app.fenrerix.app/";
    /**
     * Service UUID passed as serviceUuid and offered by the simulated GATT server; a device that
     * offers only another service fails with BLE_SERVICE_NOT_FOUND.
     */
    private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Characteristic UUID passed as rxUuid; the test adds a writable characteristic with it, and
     * the command's bytes are written there.
     */
    private static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");

    private MainActivity activity;
    /**
     * The shadow application is used to grant permissions and to read, in order, the activities
     * and services the channels started.
     */
    private ShadowApplication app;

    @Before
    public void startMainActivity() {
        // The activity is resumed because the foreground-service start is refused once the
        // activity has paused.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent()).create().start().resume().get();
        app = shadowOf((Application) activity.getApplicationContext());
    }

    /**
     * keyValues alternate a name and its value; an odd count throws ArrayIndexOutOfBoundsException
     * on the last name.
     */
    private DartExecutor.Reply call(String channel, String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        // The returned reply may still be pending when the handler answers asynchronously, as the
        // foreground-service and BLE calls do.
        return activity.getFlutterEngine().getDartExecutor().invokeMethod(PREFIX + channel, method, args);
    }

    private static Map<?, ?> map(DartExecutor.Reply reply) {
        // Fails with the error code itself as the message, so a failing test shows which code came
        // back.
        assertNull(reply.errorCode, reply.errorCode);
        return (Map<?, ?>) reply.value;
    }

    private static void idle(long millis) {
        // Advances the main looper clock by millis and runs every task that has come due, so each
        // timeout can be stepped to one millisecond before it and then to it.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    // ---- camera_screen_light ----

    @Test
    public void screenLightRaisesTheWindowToFullBrightnessAndHandsItBack() {
        assertTrue(call("camera_screen_light", "enable").done);
        // Enable sets the window brightness to the maximum, 1.0, and restore sets -1.0, which is
        // WindowManager.LayoutParams' "no override" value.
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(call("camera_screen_light", "restore").done);
        assertEquals(-1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    // ---- notification_settings ----

    @Test
    public void notificationSettingsReportTheChannelsAndOpenEachScreen() {
        Map<?, ?> caps = map(call("notification_settings", "getCapabilities"));
        assertEquals(true, caps.get("channelsSupported"));
        assertEquals(true, caps.get("messageChannelExists"));
        assertEquals(true, caps.get("incomingCallChannelExists"));
        assertEquals("fenrerix_incoming_calls_v10", caps.get("incomingCallChannelId"));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, caps.get("ringerMode"));
        // Only the length of the reported build fingerprint is checked.
        assertEquals(24, ((String) caps.get("osBuildFingerprint")).length());

        String[] methods = {"openNotificationSettings", "openMessageNotificationSettings",
            "openIncomingCallNotificationSettings", "openFullScreenIntentSettings", "openPowerSaverSettings",
            "openBatterySettings", "openVendorBatterySettings", "openVendorAutostartSettings", "openSoundSettings"};
        // Each of the nine methods must report opened and start an activity;
        // getNextStartedActivity removes that intent from the queue, so each check sees only its
        // own method's screen.
        for (String method : methods) {
            Map<?, ?> opened = map(call("notification_settings", method, "useHuaweiChannels", true));
            assertEquals(method, true, opened.get("opened"));
            assertTrue(method, app.getNextStartedActivity() != null);
        }
        // With Huawei channels requested, the message screen opens the exact Huawei chat channel
        // instead of the default message channel.
        Map<?, ?> chat = map(call("notification_settings", "openMessageNotificationSettings", "useHuaweiChannels", true));
        assertEquals("notification_channel_settings", chat.get("destination"));
        assertEquals(true, chat.get("exact"));
        assertEquals("fenrerix_huawei_chat_system_v7", chat.get("channelId"));
        Intent screen = app.getNextStartedActivity();
        // The exact channel screen is reached through the channel-settings action, with the
        // channel id in the standard extra.
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", screen.getAction());
        assertEquals("fenrerix_huawei_chat_system_v7", screen.getStringExtra("android.provider.extra.CHANNEL_ID"));
    }

    /** A screen that can't open falls back: channel → app notifications → app details; vendors try their list. */
    @Test
    public void settingsScreensThatCannotOpenFallBack() {
        // With activity checking on, a start fails unless some activity resolves the intent, so
        // only screens registered below can open.
        app.checkActivities(true);
        PackageManager pm = activity.getPackageManager();
        ResolveInfo details = new ResolveInfo();
        // The only resolvable settings screen is this app's details page.
        details.activityInfo = shadowOf(pm).addActivityIfNotPresent(new ComponentName("com.android.settings", "AppDetails"));
        shadowOf(pm).addResolveInfoForIntent(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            .setData(Uri.parse("package:" + activity.getPackageName())), details);

        // The incoming-call channel screen does not resolve, so the call falls back; the
        // destination names the step reached and exact is false.
        Map<?, ?> channel = map(call("notification_settings", "openIncomingCallNotificationSettings"));
        assertEquals("app_notification_settings_channel_fallback", channel.get("destination"));
        assertEquals(true, channel.get("opened"));
        assertEquals(false, channel.get("exact"));
        assertEquals("fenrerix_incoming_calls_v10", channel.get("channelId"));
        // Sound settings do not resolve either and fall back to the app details page.
        assertEquals("app_details_sound_fallback", map(call("notification_settings", "openSoundSettings")).get("destination"));

        // A Huawei device: the first autostart screen is missing, the second opens.
        ShadowBuild.setManufacturer("HUAWEI");
        ComponentName startup = new ComponentName("com.huawei.systemmanager",
            "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
        // Only the second autostart component is registered, so the first entry in the list fails
        // and the next one opens.
        shadowOf(pm).addActivityIfNotPresent(startup);
        // Clearing the queue makes the next started activity the autostart intent.
        app.clearNextStartedActivities();
        Map<?, ?> autostart = map(call("notification_settings", "openVendorAutostartSettings"));
        assertEquals("huawei_app_launch_settings", autostart.get("destination"));
        assertEquals(startup, app.getNextStartedActivity().getComponent());
        // No Huawei battery component is registered, so the method reports the Android battery
        // settings fallback, which still opens.
        Map<?, ?> battery = map(call("notification_settings", "openVendorBatterySettings"));
        assertEquals("android_battery_settings_vendor_fallback", battery.get("destination"));
        assertEquals(true, battery.get("opened"));
    }

    // ---- proximity_screen ----

    @Test
    public void proximityScreenHoldsTheWakeLockWhileEnabled() {
        PowerManager power = activity.getSystemService(PowerManager.class);
        shadowOf(power).setIsWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, true);

        // Supported, requested and applied are all true once the lock is taken.
        Map<?, ?> on = map(call("proximity_screen", "setEnabled", "enabled", true));
        assertEquals(Arrays.asList(true, true, true),
            Arrays.asList(on.get("supported"), on.get("requestedEnabled"), on.get("appliedEnabled")));
        assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        // Enabling twice keeps one lock; one disable releases it.
        map(call("proximity_screen", "setEnabled", "enabled", true));
        // One disable reports nothing applied and leaves the latest lock released, despite the two
        // enables.
        assertEquals(false, map(call("proximity_screen", "setEnabled", "enabled", false)).get("appliedEnabled"));
        assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());

        shadowOf(power).setIsWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, false);
        // With the level unsupported, the request is recorded but nothing is applied.
        Map<?, ?> unsupported = map(call("proximity_screen", "setEnabled", "enabled", true));
        assertEquals(false, unsupported.get("supported"));
        assertEquals(false, unsupported.get("appliedEnabled"));
    }

    // ---- call_audio ----

    private AudioManager audioWithDevices() {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Starting in MODE_NORMAL makes both prepare's switch to communication mode and release's
        // restore visible.
        audio.setMode(AudioManager.MODE_NORMAL);
        // Only an earpiece and a speaker are offered as communication devices, so either route can
        // be selected.
        shadowOf(audio).setAvailableCommunicationDevices(Arrays.asList(
            AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build(),
            AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()));
        return audio;
    }

    @Test
    public void callAudioRoutesTheCallAndReleaseRestoresTheMode() {
        AudioManager audio = audioWithDevices();

        // A video call prepared by the call session starts on the speaker.
        Map<?, ?> prepared = map(call("call_audio", "prepare", "isVideo", true, "ownedByCallSession", true));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertEquals("speaker", prepared.get("route"));
        assertEquals(true, prepared.get("success"));
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, audio.getCommunicationDevice().getType());

        Map<?, ?> earpiece = map(call("call_audio", "setRoute", "route", "earpiece"));
        assertEquals("earpiece", earpiece.get("route"));
        assertEquals(true, earpiece.get("routeApplied"));
        // reapply keeps the current earpiece route rather than returning to the speaker.
        assertEquals("earpiece", map(call("call_audio", "reapply")).get("route"));
        assertEquals(true, map(call("call_audio", "claimOwnership")).get("success"));
        Map<?, ?> state = map(call("call_audio", "getState"));
        // State reports success, route, mode, focus and whether the route was applied, in that
        // order.
        assertEquals(Arrays.asList(true, "earpiece", AudioManager.MODE_IN_COMMUNICATION, true, true),
            Arrays.asList(state.get("success"), state.get("route"), state.get("mode"), state.get("focusGranted"),
                state.get("routeApplied")));

        // Release restores MODE_NORMAL and gives up focus, so success reads false afterwards.
        Map<?, ?> released = map(call("call_audio", "release"));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertEquals(false, released.get("focusGranted"));
        assertEquals(false, released.get("success"));
    }

    /** Only earpiece and speaker are routes Dart may choose; a refused focus is reported, not hidden. */
    @Test
    public void callAudioRejectsOtherRouteNamesAndReportsRefusedFocus() {
        AudioManager audio = audioWithDevices();
        // Route names match exactly: an unknown name, a name with different case and null are all
        // rejected.
        for (Object route : new Object[] {"bluetooth", "Speaker", null}) {
            assertEquals("INVALID_AUDIO_ROUTE", call("call_audio", "setRoute", "route", route).errorCode);
        }
        // A rejected route leaves the audio mode untouched.
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        // Only the next focus request is refused.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        Map<?, ?> speaker = map(call("call_audio", "setRoute", "route", "speaker"));
        // With focus refused, success is false while the speaker route is still reported and
        // applied.
        assertEquals(Arrays.asList(false, "speaker", false, true), Arrays.asList(speaker.get("success"),
            speaker.get("route"), speaker.get("focusGranted"), speaker.get("routeApplied")));
        // Releases the session so no audio state is left behind.
        map(call("call_audio", "release"));
    }

    // ---- active_call_foreground ----

    private DartExecutor.Reply startCall(String callId) {
        return call("active_call_foreground", "start", "isVideo", false, "directCallId", callId);
    }

    @Test
    public void theCallForegroundServiceStartsOnlyForAResumedActivityAndReportsItsState() {
        // Without RECORD_AUDIO the start is refused before any service is started.
        assertEquals("CALL_FGS_PERMISSION_REQUIRED", startCall("call-5").errorCode);
        app.grantPermissions(Manifest.permission.RECORD_AUDIO);

        // The padded id arrives at the service as "call-5".
        DartExecutor.Reply start = startCall(" call-5 ");
        // The reply waits for the service to reach the foreground.
        assertFalse(start.done);
        Intent started = app.getNextStartedService();
        assertEquals("app.fenrerix.app.action.START_ACTIVE_CALL", started.getAction());
        assertEquals("call-5", started.getStringExtra("direct_call_id"));

        FenrerixActiveCallForegroundService service =
            Robolectric.buildService(FenrerixActiveCallForegroundService.class, started).create().startCommand(0, 1).get();
        assertEquals(true, start.value);
        assertEquals(FenrerixActiveCallForegroundService.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        Map<?, ?> state = map(call("active_call_foreground", "getState"));
        assertEquals(true, state.get("running"));
        assertEquals("call-5", state.get("directCallId"));

        // Swiping the app away queues the call's task-removed report (J26) for the signed-in owner.
        activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putString("flutter.user_id", "u1").putString("flutter.device_id", "d1")
            .putString("flutter.security_server_device_record_id", "s1").putBoolean("flutter.is_logged_in", true).commit();
        service.onTaskRemoved(null);
        // The queue lives under pending_intents_v1 in its own preferences file and now contains
        // the call id.
        assertTrue(activity.getSharedPreferences("fenrerix_call_task_removed_v1", Context.MODE_PRIVATE)
            .getString("pending_intents_v1", "").contains("call-5"));

        // stop replies true and leaves getState reporting not running.
        assertEquals(true, call("active_call_foreground", "stop").value);
        assertEquals(false, map(call("active_call_foreground", "getState")).get("running"));

        // After onPause the activity is no longer resumed, so a new start is refused.
        activity.onPause();
        assertEquals("CALL_FGS_FOREGROUND_REQUIRED", startCall("call-6").errorCode);
    }

    /** A start that doesn't reach the foreground in 4.5 s fails; a newer start displaces an older one. */
    @Test
    public void aCallForegroundStartTimesOutAndANewerStartDisplacesTheOlder() {
        app.grantPermissions(Manifest.permission.RECORD_AUDIO);
        DartExecutor.Reply slow = startCall("call-1");
        // The start intent is read but its startCommand never runs, so the service never reaches
        // the foreground.
        app.getNextStartedService();
        // 4499 ms is one short of the 4500 ms limit; the next 1 ms fails the start.
        idle(4499);
        assertFalse(slow.done);
        idle(1);
        assertEquals("CALL_FGS_START_FAILED", slow.errorCode);
        // The timeout also stops the service it started.
        assertEquals(FenrerixActiveCallForegroundService.class.getName(), app.getNextStoppedService().getComponent().getClassName());

        DartExecutor.Reply first = startCall("call-2");
        Intent firstIntent = app.getNextStartedService();
        DartExecutor.Reply second = startCall("call-3");
        Intent secondIntent = app.getNextStartedService();
        // The second start ends the first one at once, before either service runs.
        assertEquals("CALL_FGS_START_FAILED", first.errorCode);
        // The displaced start's service command settles nothing; the current one's does.
        Robolectric.buildService(FenrerixActiveCallForegroundService.class, firstIntent).create().startCommand(0, 1);
        assertFalse(second.done);
        Robolectric.buildService(FenrerixActiveCallForegroundService.class, secondIntent).create().startCommand(0, 2);
        assertEquals(true, second.value);
        // Idling well past 4.5 s shows that the timeout did not send the completed start a second
        // reply.
        idle(5000);
        assertEquals(1, second.replies);
        call("active_call_foreground", "stop");
    }

    // ---- apk_installer ----

    @Test
    public void theApkInstallerOpensTheSystemInstallerWithAContentUri() throws Exception {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        File apk = new File(activity.getCacheDir(), "update.apk");
        // The file must exist for the install to go ahead, so three bytes are written to it.
        Files.write(apk.toPath(), new byte[] {1, 2, 3});

        // The cache file is shared through the app's FileProvider authority as a content URI with
        // a read grant, not as a file path.
        assertEquals(true, call("apk_installer", "installApk", "path", apk.getPath()).value);
        Intent install = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("app.fenrerix.app.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/update.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** Without the install permission only the unknown-sources screen opens; paths are checked first. */
    @Test
    public void theApkInstallerAsksForInstallPermissionAndChecksThePath() {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        File missing = new File(activity.getCacheDir(), "missing.apk");
        // A blank path is rejected as INVALID_PATH even before the permission check.
        assertEquals("INVALID_PATH", call("apk_installer", "installApk", "path", "  ").errorCode);
        // Without the permission the reply is false and the unknown-sources screen opens, even
        // though the file does not exist.
        assertEquals(false, call("apk_installer", "installApk", "path", missing.getPath()).value);
        Intent settings = app.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // With permission granted, the missing file is reported as APK_NOT_FOUND.
        assertEquals("APK_NOT_FOUND", call("apk_installer", "installApk", "path", missing.getPath()).errorCode);
    }

    // ---- iot_ble ----

    private BluetoothAdapter bluetooth(boolean granted) {
        // The BLE feature is declared in every case; scan and connect permissions are granted only
        // when asked for.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        if (granted) {
            app.grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        }
        BluetoothAdapter adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** The device advertises itself to every scan the app started. */
    private BluetoothDevice advertise(BluetoothAdapter adapter, String name) {
        // The fixed address makes every advertisement come from the same device.
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        // Each registered scan callback gets the result, so whichever scan is running sees the
        // device.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(1, new ScanResult(device, null, -40, 0));
        }
        return device;
    }

    @Test
    public void bleFindsANearbyDeviceAndWritesAUartCommand() {
        BluetoothAdapter adapter = bluetooth(true);
        // "Lamp-42" satisfies the name "Lamp".
        DartExecutor.Reply nearby = call("iot_ble", "isNearby", "name", "Lamp", "timeoutMs", 4000);
        advertise(adapter, "Lamp-42");
        assertEquals(true, nearby.value);

        DartExecutor.Reply write = call("iot_ble", "sendNordicUart", "name", "Lamp", "command", "ON",
            "serviceUuid", SERVICE.toString(), "rxUuid", RX.toString(), "timeoutMs", 10000);
        // The UART command scans again; advertising lets it find the device and open a GATT
        // connection.
        BluetoothDevice device = advertise(adapter, "Lamp-42");
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_WRITE));
        // The discovered service has a writable RX characteristic, and the connection notice
        // starts discovery and the write.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(device.getAddress());
        // idle(0) runs the tasks already queued without moving the clock.
        idle(0);
        assertEquals(true, write.value);
        // The command string is written as its UTF-8 bytes.
        assertArrayEquals("ON".getBytes(StandardCharsets.UTF_8), shadowOf(gatt).getLatestWrittenBytes());
    }

    /** Permission, adapter and argument checks come before any scan, each with its own code. */
    @Test
    public void bleChecksPermissionAdapterAndArgumentsBeforeScanning() {
        BluetoothAdapter adapter = bluetooth(false);
        assertEquals("BLUETOOTH_PERMISSION_REQUIRED", call("iot_ble", "isNearby", "name", "Lamp").errorCode);
        app.grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        // The scan permission alone is not enough; connect is needed too.
        assertEquals("BLUETOOTH_PERMISSION_REQUIRED", call("iot_ble", "isNearby", "name", "Lamp").errorCode);
        app.grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        assertEquals("INVALID_BLE_NAME", call("iot_ble", "isNearby", "name", " ").errorCode);
        shadowOf(adapter).setEnabled(false);
        assertEquals("BLUETOOTH_DISABLED", call("iot_ble", "isNearby", "name", "Lamp").errorCode);
        shadowOf(adapter).setEnabled(true);
        assertEquals("INVALID_BLE_COMMAND", call("iot_ble", "sendNordicUart", "name", "Lamp", "command", " ").errorCode);
        // An unparsable service UUID and then a missing RX UUID each give their own code.
        assertEquals("INVALID_SERVICE_UUID", call("iot_ble", "sendNordicUart", "name", "Lamp", "command", "ON",
            "serviceUuid", "nope").errorCode);
        assertEquals("INVALID_RX_UUID", call("iot_ble", "sendNordicUart", "name", "Lamp", "command", "ON",
            "serviceUuid", SERVICE.toString()).errorCode);
        // None of these refused calls started a scan.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    /** A scan waits at least 1 s (isNearby) or half the command's time but at least 3 s (UART). */
    @Test
    public void bleScanTimeoutsHaveTheirFloors() {
        BluetoothAdapter adapter = bluetooth(true);
        // The 200 ms timeout is raised to the 1 s floor: still pending at 999 ms, and false at
        // 1000 ms.
        DartExecutor.Reply nearby = call("iot_ble", "isNearby", "name", "Lamp", "timeoutMs", 200);
        // Half of 4000 is 2000, below the 3 s floor, so the scan ends at 3000 ms, which is 999 + 1
        // + 1999 + 1.
        DartExecutor.Reply write = call("iot_ble", "sendNordicUart", "name", "Lamp", "command", "ON",
            "serviceUuid", SERVICE.toString(), "rxUuid", RX.toString(), "timeoutMs", 4000);
        idle(999);
        assertFalse(nearby.done);
        idle(1);
        assertEquals(false, nearby.value);
        idle(1999);
        assertFalse(write.done);
        idle(1);
        assertEquals("BLE_DEVICE_NOT_FOUND", write.errorCode);
        // The scan stopped on timeout and removed its callback.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        // A device seen after the timeout changes nothing.
        assertEquals(1, write.replies);
    }

    /** A GATT failure ends the command once; a connection that never answers times out (at least 5 s). */
    @Test
    public void gattFailuresAndSilenceEndTheCommandOnce() {
        BluetoothAdapter adapter = bluetooth(true);
        // With 1000 ms requested, the connection stage still waits at least 5 s.
        DartExecutor.Reply noService = call("iot_ble", "sendNordicUart", "name", "Lamp", "command", "ON",
            "serviceUuid", SERVICE.toString(), "rxUuid", RX.toString(), "timeoutMs", 1000);
        BluetoothDevice device = advertise(adapter, "Lamp");
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The device offers another service only.
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(RX, BluetoothGattService.SERVICE_TYPE_PRIMARY));
        shadowOf(gatt).notifyConnection(device.getAddress());
        // Ten seconds is past every timeout; the service failure must still produce exactly one
        // reply.
        idle(10000);
        assertEquals("BLE_SERVICE_NOT_FOUND", noService.errorCode);
        assertEquals(1, noService.replies);

        DartExecutor.Reply silent = call("iot_ble", "sendNordicUart", "name", "Lamp", "command", "ON",
            "serviceUuid", SERVICE.toString(), "rxUuid", RX.toString(), "timeoutMs", 1000);
        advertise(adapter, "Lamp");
        // The device is found but its connection never answers, so at 4999 ms the command is still
        // pending, and it times out at 5000 ms.
        idle(4999);
        assertFalse(silent.done);
        idle(1);
        assertEquals("BLE_TIMEOUT", silent.errorCode);
    }
}
