/*
 * Hosts the Flutter engine and bridges it to native call, notification, media, Bluetooth and
 * settings code. At creation it checks for a confirmed native call-answer handoff and parses any
 * notification-tap payload. configureFlutterEngine then binds each method channel to a handler by
 * numeric id and stores the event channels on shared holders, which onDestroy detaches again.
 * Lifecycle callbacks report runtime snapshots to Dart over the push channel and hand a pending
 * answered call to audio routing. The other methods do blocking media work (MP4 joining with
 * generated placeholder clips, segment cutting, thumbnails), shared-storage saves, BLE scanning,
 * proximity wake locks and settings intents.
 */
package app.fenrerix.app

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanSettings
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.MediaStore
import android.util.Base64
import android.view.KeyEvent
import android.view.Surface
import android.view.WindowManager
import app.download.FastMediaTransferPlugin
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.Executors
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import kotlin.math.max
import app.fenrerix.nativecall.ActionStore
import app.fenrerix.nativecall.ActivityWindowFlags
import app.fenrerix.nativecall.ApiErrorRunnable
import app.fenrerix.nativecall.AudioRouteManager
import app.fenrerix.nativecall.BleScanCallback
import app.fenrerix.nativecall.CallActionDispatcher
import app.fenrerix.nativecall.CallEventStreamHandler
import app.fenrerix.nativecall.CallState
import app.fenrerix.nativecall.MainThreadTask
import app.fenrerix.nativecall.NativeCallHelper
import app.fenrerix.nativecall.NotificationChannels
import app.fenrerix.nativecall.NotificationPrefs
import app.fenrerix.nativecall.NotificationTapResult
import app.fenrerix.nativecall.OutputTrack
import app.fenrerix.nativecall.PushReceiver
import app.fenrerix.nativecall.stopRingtone
import app.fenrerix.nativecall.RuntimeSnapshot
import app.fenrerix.nativecall.StoryMergePart
import app.fenrerix.nativecall.VideoThumbnailResult
import app.fenrerix.nativecall.NativeCallHelper.normalizeEventType
import app.fenrerix.nativecall.NativeCallHelper.recoverActiveCall
import app.fenrerix.nativecall.runtimeConfig
import app.fenrerix.nativecall.NativeCallHelper.setActivityResumed
import app.fenrerix.nativecall.NativeCallHelper.setActivityVisible
import app.fenrerix.nativecall.NativeCallHelper.setProcessForeground
import app.fenrerix.nativecall.NativeCallHelper.takePendingNativeAction
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import app.fenrerix.nativecall.IncomingCallNotifier
import app.fenrerix.nativecall.NativeCallAndMediaRenderHandler
import app.fenrerix.nativecall.NativePushMethodHandler
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

/**
 * State kept here lives only as long as this activity instance. The shared channel holders it sets
 * in configureFlutterEngine are cleared in onDestroy.
 */
class MainActivity : FlutterActivity() {
  @JvmField
  var notificationTapSent = false
  /**
   * True from onResume until onPause or onDestroy.
   */
  var resumed = false
  /**
   * Call id and whether the call is video. handleNativeAnswerIntent sets it and
   * flushPendingCallAnswer consumes it once.
   */
  var pendingCallAnswer: Pair<String, Boolean>? = null
  /**
   * These strings are matched to handler ids in configureFlutterEngine, and the Dart side must
   * open channels with exactly the same names.
   */
  val huaweiPushChannelName = "app.fenrerix.app/huawei_push"
  val notificationSettingsChannelName = "app.fenrerix.app/notification_settings"
  val apkInstallerChannelName = "app.fenrerix.app/apk_installer"
  val iotBleChannelName = "app.fenrerix.app/iot_ble"
  val storyMediaSaverChannelName = "app.fenrerix.app/story_media_saver"
  val storyVideoSegmenterChannelName = "app.fenrerix.app/story_video_segmenter"
  val videoMetadataChannelName = "app.fenrerix.app/video_metadata"
  val inAppPdfChannelName = "app.fenrerix.app/in_app_pdf"
  val cameraScreenLightChannelName = "app.fenrerix.app/camera_screen_light"
  val proximityScreenChannelName = "app.fenrerix.app/proximity_screen"
  val callAudioChannelName = "app.fenrerix.app/call_audio"
  val activeCallForegroundChannelName = "app.fenrerix.app/active_call_foreground"
  val deviceIntegrityChannelName = "app.fenrerix.app/device_integrity"
  /**
   * It has a single thread, so tasks run one at a time in submission order. onDestroy calls
   * shutdownNow, which interrupts the running task and drops queued ones.
   */
  val backgroundExecutor = Executors.newSingleThreadExecutor()
  /**
   * Holds the push channel (handler id 4). It is null until configureFlutterEngine runs, and until
   * then every invokeMethod through it is skipped.
   */
  var flutterChannel: MethodChannel? = null
  /**
   * Holds a tap payload that has not yet reached Dart. It is cleared only after the channel exists
   * to deliver it.
   */
  var pendingNotificationData: Map<String, Any?>? = null
  /**
   * While this is non-null, dispatchPendingNotificationTap sends nothing, so at most one native
   * action tap is awaiting a Dart result.
   */
  @JvmField
  var pendingNotificationActionId: String? = null
  /**
   * Created with the engine and disposed in onDestroy.
   */
  var fastMediaTransferPlugin: FastMediaTransferPlugin? = null
  /**
   * Created lazily by updateProximityWakeLock and reused afterwards, so only one proximity lock
   * ever exists per activity.
   */
  var proximityWakeLock: PowerManager.WakeLock? = null
  /**
   * Receives the native-call-action-ready broadcast registered in onCreate.
   */
  val callAnswerReceiver = PushReceiver(0, this)
  /**
   * Guards against registering twice and against unregistering a receiver that was never
   * registered.
   */
  var receiverRegistered = false

  override fun onCreate(savedInstanceState: Bundle?) {
    // This runs before super.onCreate, so the handoff extras are already stripped and
    // pendingCallAnswer is already set before the Flutter embedding reads the intent.
    val launchedFromNativeAnswer = handleNativeAnswerIntent(intent)
    super.onCreate(savedInstanceState)
    // A notification tap that started the app waits for Dart's getLaunchNotification.
    pendingNotificationData = parseNotificationPayload(intent)
    // The lock-screen and screen-on treatment applies only when the stored call state confirmed
    // the answer. API 27+ uses the helper; older versions fall back to window flags.
    if (launchedFromNativeAnswer) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        ActivityWindowFlags.showMainOverLockScreen(this)
        ActivityWindowFlags.turnOnMainScreen(this)
      } else {
        @Suppress("DEPRECATION")
        window.addFlags(
          WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
          WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
      }
    }
    // onCreate can run again for a new instance, but this flag belongs to the instance, so the
    // check prevents only a repeat within one instance.
    if (!receiverRegistered) {
      val filter = IntentFilter("app.fenrerix.app.NATIVE_CALL_ACTION_READY")
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // RECEIVER_NOT_EXPORTED is required on API 33+ for runtime receivers, and it keeps
        // broadcasts from other apps from reaching this one.
        registerReceiver(callAnswerReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
      } else {
        @Suppress("DEPRECATION")
        registerReceiver(callAnswerReceiver, filter)
      }
      receiverRegistered = true
    }
    // Runs on every creation, so the channels exist before any notification is posted.
    NotificationChannels.createChannels(this)
  }

  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    super.configureFlutterEngine(flutterEngine)
    // All channels below share this messenger and live as long as the engine.
    val messenger = flutterEngine.dartExecutor.binaryMessenger
    // Each channel's methods are those of one NativePushMethodHandler id.
    val handlerIds = listOf(
      deviceIntegrityChannelName to 0, videoMetadataChannelName to 1, inAppPdfChannelName to 2,
      cameraScreenLightChannelName to 3, huaweiPushChannelName to 4, notificationSettingsChannelName to 5,
      proximityScreenChannelName to 6, callAudioChannelName to 7, activeCallForegroundChannelName to 8,
      apkInstallerChannelName to 9, iotBleChannelName to 10, storyMediaSaverChannelName to 11,
      storyVideoSegmenterChannelName to 12,
    )
    // Each name gets its own MethodChannel and its own handler instance, so handlers share no
    // per-channel state through this loop.
    for ((name, id) in handlerIds) {
      val channel = MethodChannel(messenger, name)
      channel.setMethodCallHandler(NativePushMethodHandler(this, id))
      // Dart hears notification taps and lifecycle changes on the push channel, beside getLaunchNotification.
      if (id == 4) flutterChannel = channel
    }
    // runtimeConfig is a package-level property that other classes can reach; onDestroy detaches
    // its handler and nulls it.
    runtimeConfig = MethodChannel(messenger, "app.fenrerix.app/native_call")
    // The application context is passed rather than the activity, so the handler does not hold
    // this activity.
    runtimeConfig?.setMethodCallHandler(NativeCallAndMediaRenderHandler(applicationContext, 0))
    MethodChannel(messenger, "app.fenrerix.app/media_render").setMethodCallHandler(NativeCallAndMediaRenderHandler(applicationContext, 1))
    // Event channels are stored on shared holders so other classes can push events through them;
    // onDestroy clears both the holders and the sink.
    CallEventStreamHandler.eventChannel = EventChannel(messenger, "app.fenrerix.app/native_call_events")
    CallEventStreamHandler.eventChannel?.setStreamHandler(CallEventStreamHandler())
    ActionStore.eventChannel = EventChannel(messenger, "app.fenrerix.app/incoming_call_events")
    ActionStore.eventChannel?.setStreamHandler(IncomingCallNotifier.instance)
    // Receives the application context and is disposed in onDestroy.
    fastMediaTransferPlugin = FastMediaTransferPlugin(applicationContext, messenger)
  }

  override fun onDestroy() {
    resumed = false
    setActivityResumed(this, false)
    setProcessForeground(this, false)
    // Stops any queued background work before the wake lock and channels are torn down.
    backgroundExecutor.shutdownNow()
    // Releases a held proximity lock, so the screen is not left under proximity control after the
    // activity is gone.
    updateProximityWakeLock(false)
    fastMediaTransferPlugin?.dispose()
    fastMediaTransferPlugin = null
    runtimeConfig?.setMethodCallHandler(null)
    runtimeConfig = null
    CallEventStreamHandler.eventSink = null
    CallEventStreamHandler.eventChannel?.setStreamHandler(null)
    CallEventStreamHandler.eventChannel = null
    ActionStore.eventChannel?.setStreamHandler(null)
    ActionStore.eventChannel = null
    if (receiverRegistered) {
      // unregisterReceiver throws when the receiver is not registered; runCatching swallows that,
      // and the flag is reset either way.
      runCatching {
        unregisterReceiver(callAnswerReceiver)
      }
      receiverRegistered = false
    }
    super.onDestroy()
  }

  fun handleNativeAnswerIntent(intent: Intent?): Boolean {
    if (intent == null || !intent.getBooleanExtra("native_answer_handoff", false)) {
      return false
    }
    // A missing id becomes the empty string, which is still passed to the lookup.
    val callId = intent.getStringExtra("native_answer_call_id")?.trim().orEmpty()
    // The extras are removed before the state check, so a redelivered or recreated intent is never
    // treated as a handoff again, even if this check fails.
    intent.removeExtra("native_answer_handoff")
    intent.removeExtra("native_answer_call_id")
    intent.removeExtra("native_answer_call_type")
    val context = applicationContext
    // The state lock serialises this read with other code that updates the stored call state.
    val active = synchronized(ActionStore.stateLock) {
      ActionStore.findCallStateInPrefs(
        context.applicationContext.getSharedPreferences(
          "fenrerix_native_call_state_v1",
          Context.MODE_PRIVATE
        ),
        callId,
        callId
      )
    }
    // Both the ANSWERED status and the "answered" action claim must match; a ringing or declined
    // call, or no stored call, returns false and sets nothing.
    if (
      active?.status != CallState.ANSWERED ||
      active.actionClaim != "answered"
    ) {
      return false
    }
    // The second value is true only when the stored call type equals exactly "video".
    pendingCallAnswer = Pair(active.callId, active.callType == "video")
    return true
  }

  fun flushPendingCallAnswer() {
    // Returns at once when there is no pending answer, so repeated calls from onResume and
    // onNewIntent are harmless.
    val answer = pendingCallAnswer ?: return
    // The field is cleared before audio routing starts, so a later call cannot start communication
    // a second time for the same answer.
    pendingCallAnswer = null
    AudioRouteManager.startCommunication(this, answer.second, false)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // The return value is ignored here; the method's effect is to fill pendingCallAnswer, which
    // the flush below consumes.
    handleNativeAnswerIntent(intent)
    // setIntent makes getIntent return this intent from now on, so later reads see the stripped
    // extras.
    setIntent(intent)
    val data = parseNotificationPayload(intent)
    // Without a tap payload, the only remaining work is the call-answer flush.
    if (data == null) {
      flushPendingCallAnswer()
      return
    }
    pendingNotificationData = data
    // With no channel attached, the tap stays pending for getLaunchNotification.
    flutterChannel?.invokeMethod("notificationTap", data, null)
    // Clearing happens only when a channel existed to carry the tap; otherwise the data waits for
    // getLaunchNotification.
    if (flutterChannel != null) pendingNotificationData = null
    // Removing the extra keeps later readers of getIntent from acting on the same action again.
    intent.removeExtra("notification_action")
    flushPendingCallAnswer()
  }

  override fun onResume() {
    super.onResume()
    resumed = true
    // Pending call actions are dispatched and the active call recovered before the answer flush
    // and the lifecycle events, so Dart hears about the resume after native call state has
    // settled.
    CallActionDispatcher.dispatchPendingActions(this)
    recoverActiveCall(this)
    flushPendingCallAnswer()
    setProcessForeground(this, true)
    sendLifecycleEvent("activity_resume", setActivityResumed(this, true))
    // Only a visible result is reported here; loss of focus reaches Dart through
    // onWindowFocusChanged instead.
    val focusSnapshot = setActivityVisible(this, hasWindowFocus())
    if (focusSnapshot.activityVisible) {
      sendLifecycleEvent("window_focus_changed", focusSnapshot)
    }
  }

  override fun onPause() {
    resumed = false
    // Dart gets the pause event before the framework pause runs.
    sendLifecycleEvent("activity_pause", setActivityResumed(this, false))
    super.onPause()
  }

  override fun onStart() {
    super.onStart()
    sendLifecycleEvent("activity_start", setProcessForeground(this, true))
  }

  override fun onStop() {
    // The stop event is sent before super.onStop, while the engine is still attached.
    sendLifecycleEvent("activity_stop", setProcessForeground(this, false))
    super.onStop()
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    sendLifecycleEvent("window_focus_changed", setActivityVisible(this, hasFocus))
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    // Either volume key silences the ringtone of a ringing call. The event still goes to super, so
    // the volume change also happens.
    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
      val active = ActionStore.getActiveCall(this)
      if (active?.status == CallState.RINGING) {
        NativeCallHelper.stopRingtone(active.callId)
      }
    }
    return super.onKeyDown(keyCode, event)
  }

  fun dispatchPendingNotificationTap() {
    // A tap already awaiting its Dart result blocks further dispatch until that slot is cleared.
    if (pendingNotificationActionId != null) {
      return
    }
    val channel = flutterChannel ?: return
    // takePendingNativeAction removes the action from the pending store, so it is read only once,
    // even when the checks below then return.
    val data = takePendingNativeAction(applicationContext) ?: return
    val actionId = data["native_action_id"]?.toString()?.trim().orEmpty()
    // An action without an id is not sent and is not kept.
    if (actionId.isEmpty()) {
      return
    }
    // The id is stored before sending so a second call made meanwhile returns at the first check.
    pendingNotificationActionId = actionId
    notificationTapSent = false
    // NotificationTapResult receives the id so the reply from Dart can be matched to this action.
    channel.invokeMethod("notificationTap", data, NotificationTapResult(this, actionId))
  }

  fun sendLifecycleEvent(reason: String, snapshot: RuntimeSnapshot) {
    // Map plus map lets the right side win, so "reason" replaces any reason key the snapshot map
    // already has.
    flutterChannel?.invokeMethod(
      "nativePushRuntimeLifecycle",
      snapshot.toMap() + mapOf("reason" to reason),
      null
    )
  }

  fun saveToMediaStore(
    source: File,
    mediaType: String,
    requestedFileName: String,
    requestedMimeType: String
  ): String {
    // VOLUME_EXTERNAL_PRIMARY, RELATIVE_PATH and IS_PENDING exist only from API 29, so this path
    // needs Android 10 or later.
    val resolver = contentResolver
    val collection = when (mediaType) {
      "audio" -> MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
      "video" -> MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
      else -> MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    }
    // Taking the name of a File strips directories: "a/b/clip.mp4" gives "clip.mp4". A blank
    // requested name falls back to the source file's name.
    val fileName = File(requestedFileName.ifBlank { source.name }).name
    val relativePath = when (mediaType) {
      "audio" -> Environment.DIRECTORY_MUSIC + "/FenrerixApp"
      "video" -> Environment.DIRECTORY_MOVIES + "/FenrerixApp"
      else -> Environment.DIRECTORY_PICTURES + "/FenrerixApp"
    }
    val values = ContentValues().apply {
      put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
      // A blank MIME type falls back to a default that depends only on mediaType: audio/mpeg,
      // video/mp4, otherwise image/jpeg.
      put(
        MediaStore.MediaColumns.MIME_TYPE,
        requestedMimeType.ifBlank {
          when (mediaType) {
            "audio" -> "audio/mpeg"
            "video" -> "video/mp4"
            else -> "image/jpeg"
          }
        }
      )
      put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
      // IS_PENDING = 1 hides the new item from other apps while its bytes are copied.
      put(MediaStore.MediaColumns.IS_PENDING, 1)
    }
    // A null URI from insert becomes an exception, so callers never get an empty path back.
    val uri = resolver.insert(collection, values)
      ?: throw IllegalStateException("MediaStore insert failed")
    // A failed copy removes the pending item, so no hidden entry is left behind.
    try {
      // A null output stream is treated like a failed copy and goes through the same
      // delete-and-rethrow path.
      resolver.openOutputStream(uri)?.use { output ->
        source.inputStream().use { input -> input.copyTo(output) }
      } ?: throw IllegalStateException("MediaStore output stream failed")
    } catch (e: Exception) {
      resolver.delete(uri, null, null)
      throw e
    }
    // After clearing, the values hold only IS_PENDING = 0, so the update changes nothing else
    // about the row.
    values.clear()
    values.put(MediaStore.MediaColumns.IS_PENDING, 0)
    resolver.update(uri, values, null, null)
    // Returns the content URI string, not a file path, unlike saveToPublicDirectory.
    return uri.toString()
  }

  fun saveToPublicDirectory(
    source: File,
    mediaType: String,
    requestedFileName: String
  ): String {
    val directoryType = when (mediaType) {
      "audio" -> Environment.DIRECTORY_MUSIC
      "video" -> Environment.DIRECTORY_MOVIES
      else -> Environment.DIRECTORY_PICTURES
    }
    // Writes straight into the shared public folder for the media type, under a fixed subfolder.
    val targetDirectory = File(Environment.getExternalStoragePublicDirectory(directoryType), "FenrerixApp")
    targetDirectory.mkdirs()
    // The name is stripped to its last path segment as in saveToMediaStore; an existing file with
    // that name is overwritten, because outputStream truncates.
    val target = File(targetDirectory, File(requestedFileName.ifBlank { source.name }).name)
    source.inputStream().use { input ->
      target.outputStream().use { output -> input.copyTo(output) }
    }
    // Asks the media scanner to index the new file; the method returns the absolute file path.
    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)))
    return target.absolutePath
  }

  fun startBleScan(
    deviceName: String,
    timeoutMs: Long,
    onFound: (Any?) -> Unit,
    onError: (String, String) -> Unit,
    onTimeout: () -> Unit
  ) {
    // The checks run in order, and each failure reports its code through onError and returns
    // before any scan starts, so onFound and onTimeout are never called in those cases.
    if (deviceName.isBlank()) {
      onError("INVALID_BLE_NAME", "BLE device name is empty")
      return
    }
    if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
      onError("BLE_UNAVAILABLE", "Bluetooth LE is not available")
      return
    }
    // On API 31+ both BLUETOOTH_SCAN and BLUETOOTH_CONNECT must be granted; older versions skip
    // this check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      val scanGranted = checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) ==
        PackageManager.PERMISSION_GRANTED
      // CONNECT is queried only when SCAN is granted; the combined check below then fails on
      // either.
      val connectGranted = scanGranted &&
        checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) ==
        PackageManager.PERMISSION_GRANTED
      if (!connectGranted || !scanGranted) {
        onError(
          "BLUETOOTH_PERMISSION_REQUIRED",
          "Bluetooth permission is required"
        )
        return
      }
    }
    val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
    val adapter = bluetoothManager?.adapter
    if (adapter == null || !adapter.isEnabled) {
      onError("BLUETOOTH_DISABLED", "Bluetooth is disabled")
      return
    }
    val scanner = adapter.bluetoothLeScanner
    if (scanner == null) {
      onError("BLE_UNAVAILABLE", "BLE scanner is unavailable")
      return
    }
    // The timeout is posted to the main looper's handler.
    val handler = Handler(Looper.getMainLooper())
    // The completed flag, handler, scanner and callback holder are handed to both the scan
    // callback and the timeout runnable, so both work on the same state.
    val completed = Ref.BooleanRef()
    val callbackRef = Ref.ObjectRef<ScanCallback>()
    // The holder is filled after construction, so the callback receives the holder that will
    // contain itself.
    callbackRef.element = BleScanCallback(deviceName, onFound, completed, handler, scanner, callbackRef, onError)
    // No scan filters are passed, so every advertising device is reported; the device name travels
    // with the callback.
    scanner.startScan(
      null,
      ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
      callbackRef.element
    )
    // The timeout is never shorter than one second: a request for 200 ms waits 1000 ms.
    handler.postDelayed(
      ApiErrorRunnable(onTimeout, completed, handler, scanner, callbackRef, 0),
      timeoutMs.coerceAtLeast(1000L)
    )
  }

  fun exportStoryVideo(
    outputPath: String,
    parts: List<StoryMergePart>
  ) {
    // The reference is the first non-placeholder part with a path. Its size sets the placeholder
    // clip size and its tracks define the output tracks.
    val reference = parts.firstOrNull { !it.placeholder && !it.path.isNullOrBlank() }
      ?: throw IllegalStateException("No downloadable video parts")
    val referencePath = reference.path ?: throw IllegalStateException("No reference video")
    val extractor = MediaExtractor()
    // The first extractor only reads the reference's video size and is released before any writing
    // starts.
    val targetSize = try {
      extractor.setDataSource(referencePath)
      (0 until extractor.trackCount)
        .firstNotNullOfOrNull { index ->
          val format = extractor.getTrackFormat(index)
          // A video track missing width or height gets 720 or 1280 for that side, and no video
          // track at all gives 720x1280.
          if ((format.getString(MediaFormat.KEY_MIME) ?: "").startsWith("video/")) {
            val width = if (format.containsKey(MediaFormat.KEY_WIDTH)) {
              format.getInteger(MediaFormat.KEY_WIDTH)
            } else {
              720
            }
            val height = if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
              format.getInteger(MediaFormat.KEY_HEIGHT)
            } else {
              1280
            }
            Pair(width, height)
          } else {
            null
          }
        }
        ?: Pair(720, 1280)
    } finally {
      extractor.release()
    }
    // Each side is raised to at least 320: a 240x426 reference gives placeholders of 320x426.
    val maxWidth = maxOf(320, targetSize.first)
    val maxHeight = maxOf(320, targetSize.second)
    val generatedPlaceholders = mutableListOf<File>()
    // Placeholder parts become real MP4 files in the cache directory with the part's text and
    // duration; other parts must point to existing files.
    val preparedParts = try {
      parts.map { part ->
        if (part.placeholder) {
          val placeholderFile = File(cacheDir, "story_placeholder_${UUID.randomUUID()}.mp4")
          writePlaceholderVideo(placeholderFile.absolutePath, maxWidth, maxHeight, part.placeholderText, part.durationMs)
          generatedPlaceholders.add(placeholderFile)
          part.copy(path = placeholderFile.absolutePath)
        } else {
          val path = part.path ?: throw IllegalStateException("Video part path is empty")
          if (!File(path).exists()) {
            throw IllegalStateException("Video part does not exist")
          }
          part
        }
      }
    } catch (e: Exception) {
      // A failure while preparing deletes any placeholder files already generated before
      // rethrowing.
      generatedPlaceholders.forEach { it.delete() }
      throw e
    }
    val outputFile = File(outputPath)
    outputFile.parentFile?.mkdirs()
    // Any existing output is deleted first, so the muxer writes a fresh file.
    if (outputFile.exists()) {
      outputFile.delete()
    }
    val muxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    val tracks = mutableListOf<OutputTrack>()
    val readExtractor = MediaExtractor()
    try {
      readExtractor.setDataSource(referencePath)
      // The reference's rotation is applied to the whole output.
      getVideoRotation(referencePath)?.let(muxer::setOrientationHint)
      // Output tracks copy the reference's video and audio formats, so samples from every part are
      // written under those formats.
      repeat(readExtractor.trackCount) { index ->
        val format = readExtractor.getTrackFormat(index)
        val type = when {
          (format.getString(MediaFormat.KEY_MIME) ?: "").startsWith("video/") -> "video"
          (format.getString(MediaFormat.KEY_MIME) ?: "").startsWith("audio/") -> "audio"
          else -> null
        }
        if (type != null) {
          tracks.add(OutputTrack(type, muxer.addTrack(format)))
        }
      }
      // At least one video track is required; audio is optional.
      if (tracks.isEmpty() || tracks.none { it.type == "video" }) {
        throw IllegalStateException("No video track found")
      }
      // MediaMuxer takes no new tracks after start, so every addTrack happens before this line.
      muxer.start()
      // Parts are placed by their declared durations, not by their media length: parts of 3000 ms
      // and 5000 ms start at 0 and at 3,000,000 µs.
      var offsetUs = 0L
      preparedParts.forEach { part ->
        val path = part.path ?: return@forEach
        // A duration of zero or less still advances the timeline by 1 µs.
        val durationUs = maxOf(1L, part.durationMs.toLong() * 1000L)
        // Placeholder files have only a video track, so the audio copy finds nothing and leaves
        // that span without audio samples.
        tracks.forEach { track ->
          copyTrackSegment(path, muxer, track, offsetUs, durationUs, part.placeholder)
        }
        offsetUs += durationUs
      }
    } finally {
      // Cleanup errors are swallowed, so an exception from the body is the one that reaches the
      // caller.
      try {
        readExtractor.release()
      } catch (_: Exception) {
      }
      try {
        muxer.stop()
      } catch (_: Exception) {
      }
      try {
        muxer.release()
      } catch (_: Exception) {
      }
      // Placeholder files are deleted whether the export succeeded or failed.
      generatedPlaceholders.forEach {
        try {
          it.delete()
        } catch (_: Exception) {
        }
      }
    }
  }

  private fun writePlaceholderVideo(
    outputPath: String,
    width: Int,
    height: Int,
    text: String,
    durationMs: Int
  ) {
    // Frames go out at 15 fps. The duration is raised to at least one second, and the frame count
    // is capped at 180, which is 12 seconds.
    val fps = 15
    val seconds = durationMs.coerceAtLeast(1000) / 1000.0
    // Worked numbers: 4000 ms gives 60 frames, 500 ms is raised to 1000 ms and gives 15, and 20000
    // ms would give 300 but is capped at 180.
    val frameCount = max(1, (fps * seconds).toInt().coerceAtMost(180))
    val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height)
    // COLOR_FormatSurface means the encoder takes its frames from an input surface rather than
    // from byte buffers.
    format.setInteger(
      MediaFormat.KEY_COLOR_FORMAT,
      MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
    )
    format.setInteger(MediaFormat.KEY_BIT_RATE, 800_000)
    format.setInteger(MediaFormat.KEY_FRAME_RATE, fps)
    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
    // Creating the encoder throws if the device has no AVC encoder, before anything needs cleanup.
    val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
    // The muxer sits in a holder so drainEncoder can add the track and start it once the encoder
    // reports its output format.
    val muxer = Ref.ObjectRef<MediaMuxer?>()
    var inputSurface: Surface? = null
    try {
      codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
      // createInputSurface must be called after configure and before start.
      inputSurface = codec.createInputSurface()
      muxer.element = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
      codec.start()
      val info = MediaCodec.BufferInfo()
      val trackIndex = Ref.IntRef()
      // The track index stays -1 until the format-changed event adds the track.
      trackIndex.element = -1
      val muxerStarted = Ref.BooleanRef()
      for (frame in 0 until frameCount) {
        // Every frame is drawn fresh onto the surface with the same text, and each post queues one
        // frame to the encoder.
        val canvas = inputSurface.lockCanvas(null)
        try {
          drawWrappedText(canvas, text)
        } finally {
          inputSurface.unlockCanvasAndPost(canvas)
        }
        // A non-final drain takes whatever output is ready without waiting for end of stream.
        drainEncoder(codec, info, muxerStarted, trackIndex, muxer, false)
      }
      // The final drain signals end of input and waits for the end-of-stream buffer, so every
      // frame reaches the muxer before cleanup.
      drainEncoder(codec, info, muxerStarted, trackIndex, muxer, true)
    } finally {
      // Each release step is wrapped separately, so one failure does not skip the rest; stopping a
      // muxer that never started throws and is ignored.
      try {
        inputSurface?.release()
      } catch (_: Exception) {
      }
      try {
        codec.stop()
      } catch (_: Exception) {
      }
      try {
        codec.release()
      } catch (_: Exception) {
      }
      try {
        muxer.element?.stop()
      } catch (_: Exception) {
      }
      try {
        muxer.element?.release()
      } catch (_: Exception) {
      }
    }
  }

  fun updateProximityWakeLock(enabled: Boolean): Map<String, Any> {
    val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
    // If the device lacks the proximity level, nothing is created and the result reports it as
    // unsupported and not applied.
    if (!powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
      return proximityStatus(supported = false, requestedEnabled = enabled, appliedEnabled = false)
    }
    var wakeLock = proximityWakeLock
    if (wakeLock == null) {
      wakeLock = powerManager.newWakeLock(
        PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
        "${packageName}:call-proximity"
      )
      // Without reference counting, a single release frees the lock however many acquires
      // happened.
      wakeLock.setReferenceCounted(false)
      proximityWakeLock = wakeLock
    }
    try {
      when {
        // Acquire carries a 12-hour timeout (43,200,000 ms), so the lock cannot outlive that even
        // if it is never released. Acquiring or releasing only when the held state differs makes
        // repeated calls no-ops.
        enabled && !wakeLock.isHeld -> wakeLock.acquire(12 * 60 * 60 * 1000L)
        !enabled && wakeLock.isHeld -> wakeLock.release()
      }
    } catch (_: RuntimeException) {
      // A failure while acquiring or releasing is not rethrown; the result reports the lock's
      // actual held state instead.
      return proximityStatus(true, enabled, wakeLock.isHeld)
    }
    return proximityStatus(true, enabled, wakeLock.isHeld)
  }

  fun startActivitySafely(intent: Intent): Boolean {
    return try {
      // The NEW_TASK flag is added to the caller's intent object itself.
      startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
      true
    } catch (_: Exception) {
      // Any failure to start the activity, such as no activity matching the action, becomes false.
      false
    }
  }

  fun openAppDetailsSettings(destination: String): LinkedHashMap<String, Any?> {
    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
      .setData(Uri.parse("package:$packageName"))
    // The details page is never the exact target, so exact is always false; destination is the
    // label passed in by the caller.
    return settingsResult(destination, null, startActivitySafely(intent), false)
  }

  fun openBatteryOptimizationSettings(): LinkedHashMap<String, Any?> {
    // When the battery optimization list cannot open, the app details page is tried under a
    // fallback label.
    if (startActivitySafely(Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"))) {
      return settingsResult("android_battery_optimization_list", null, true, false)
    }
    return openAppDetailsSettings("app_details_battery_fallback")
  }

  fun openChannelNotificationSettings(channelId: String): LinkedHashMap<String, Any?> {
    // Before API 26 there are no notification channels, so the app-level page is opened and counts
    // as exact whenever it opens.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      val opened = openAppNotificationSettings()["opened"] == true
      return settingsResult("app_notification_settings_pre_channels", channelId, opened, opened)
    }
    val intent = Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
      .putExtra("android.provider.extra.APP_PACKAGE", packageName)
      .putExtra("android.provider.extra.CHANNEL_ID", channelId)
    // Opening the channel's own page is the only exact result on newer versions.
    if (startActivitySafely(intent)) {
      return settingsResult("notification_channel_settings", channelId, true, true)
    }
    // The fallback opens the app-level page (or its details fallback) and reports exact as false.
    return settingsResult(
      "app_notification_settings_channel_fallback",
      channelId,
      openAppNotificationSettings()["opened"] == true,
      false
    )
  }

  fun openAppNotificationSettings(): LinkedHashMap<String, Any?> {
    val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
      .putExtra("android.provider.extra.APP_PACKAGE", packageName)
    // When this page cannot open, the details page is tried next, so the call descends through up
    // to two activities.
    if (startActivitySafely(intent)) {
      return settingsResult("app_notification_settings", null, true, true)
    }
    return openAppDetailsSettings("app_details_notification_fallback")
  }

  // The Java callback classes implement the raw function interfaces, hence the casts.
  @Suppress("UNCHECKED_CAST")
  fun findBleDevice(
    deviceName: String,
    timeoutMs: Long,
    onFound: Function1<*, *>,
    onError: Function2<*, *, *>,
    onTimeout: Function0<*>
  ) = startBleScan(
    deviceName,
    timeoutMs,
    onFound as (Any?) -> Unit,
    onError as (String, String) -> Unit,
    onTimeout as () -> Unit
  )

  /**
   * Builds a new part with only the path changed; every other field comes from the original.
   */
  private fun StoryMergePart.copy(path: String?) =
    StoryMergePart(path, partIndex, durationMs, placeholder, placeholderText)

  companion object {
    // Values other classes read only to load this class first.
    @JvmField val ZERO = 0
    // Zero, like ZERO above.
    @JvmField val REQUEST_CODE = 0

    // Builds the status map returned to Dart by the proximity wake lock code.
    @JvmStatic
    fun proximityStatus(
      supported: Boolean,
      requestedEnabled: Boolean,
      appliedEnabled: Boolean
    ): Map<String, Boolean> {
      return mapOf(
        "supported" to supported,
        "requestedEnabled" to requestedEnabled,
        "appliedEnabled" to appliedEnabled
      )
    }

    // Returns only 0, 90, 180 or 270, and null for any other value, missing metadata or an error.
    // Callers skip setOrientationHint on null, and that method rejects other angles.
    @JvmStatic
    fun getVideoRotation(filePath: String): Int? {
      val retriever = MediaMetadataRetriever()
      return try {
        retriever.setDataSource(filePath)
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
          ?.toIntOrNull()
          ?.takeIf { it == 0 || it == 90 || it == 180 || it == 270 }
      } catch (_: Exception) {
        null
      } finally {
        try {
          retriever.release()
        } catch (_: Exception) {
        }
      }
    }

    // Parameters run start, source, end, output. The start is moved back to the nearest video
    // keyframe while the requested length is kept: a request for 5000 to 8000 ms with a keyframe
    // at 4200 ms writes 4200 to 7200 ms.
    @JvmStatic
    fun saveVideoSegment(
      startMs: Int,
      sourcePath: String,
      endMs: Int,
      outputPath: String
    ) {
      val source = File(sourcePath)
      // A missing source fails before the output file is touched.
      if (!source.exists()) {
        throw IllegalArgumentException("Source video does not exist")
      }
      val output = File(outputPath)
      output.parentFile?.mkdirs()
      // Any existing output is deleted first, so the muxer writes a fresh file.
      if (output.exists()) {
        output.delete()
      }
      val extractor = MediaExtractor()
      var muxer: MediaMuxer? = null
      var stopFailure: Exception? = null
      try {
        extractor.setDataSource(sourcePath)
        val tracks = mutableListOf<Pair<Int, Int>>()
        muxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        // The source's rotation carries over to the segment.
        getVideoRotation(sourcePath)?.let(muxer::setOrientationHint)
        for (index in 0 until extractor.trackCount) {
          val format = extractor.getTrackFormat(index)
          val mime = format.getString(MediaFormat.KEY_MIME) ?: ""
          if (mime.startsWith("video/") || mime.startsWith("audio/")) {
            // Each pair maps a source track index to its muxer track index; tracks other than
            // audio and video are dropped.
            tracks.add(Pair(index, muxer.addTrack(format)))
          }
        }
        if (tracks.isEmpty()) {
          throw IllegalStateException("No media tracks found")
        }
        // Starting after every addTrack is required by MediaMuxer.
        muxer.start()
        val targetStartUs = findVideoKeyframeTime(startMs * 1000L, sourcePath)
        // The length is the Int difference of the two times in ms, widened to Long before the
        // result is added.
        val endUs = targetStartUs + ((endMs - startMs) * 1000L)
        // Each track is copied in its own pass over the shared extractor, one track after another.
        for ((inputIndex, outputIndex) in tracks) {
          copyTrackSamples(extractor, muxer, inputIndex, outputIndex, targetStartUs, endUs)
        }
      } finally {
        try {
          // A stop failure is stored and rethrown only after the muxer and extractor are released,
          // and only if the body did not already throw.
          muxer?.stop()
        } catch (e: Exception) {
          stopFailure = e
        }
        try {
          muxer?.release()
        } catch (_: Exception) {
        }
        extractor.release()
      }
      // A muxer that can't finish (no samples written) leaves an invalid file: the segment failed.
      stopFailure?.let { throw it }
    }

    // Only the first caller acts: it sets the completed flag, drops every callback and message
    // pending on the handler, closes the GATT and reports the error once. Later calls return at
    // once.
    @JvmStatic
    fun failBleConnection(
      completed: Ref.BooleanRef,
      handler: Handler,
      gattRef: Ref.ObjectRef<BluetoothGatt?>,
      result: MethodChannel.Result,
      code: String,
      message: String
    ) {
      if (completed.element) {
        return
      }
      completed.element = true
      // Passing null removes all callbacks and messages on this handler, including any timeout
      // posted to it.
      handler.removeCallbacksAndMessages(null)
      gattRef.element?.close()
      result.error(code, message, null)
    }

    @JvmStatic
    fun settingsResult(
      destination: String,
      channelId: String?,
      opened: Boolean,
      exact: Boolean
    ): LinkedHashMap<String, Any?> {
      // A linked map keeps the order opened, exact, destination, then channelId when one is given.
      val result = linkedMapOf<String, Any?>(
        "opened" to opened,
        "exact" to exact,
        "destination" to destination
      )
      if (channelId != null) {
        result["channelId"] = channelId
      }
      return result
    }

    // Copies one input track between startUs and endUs. The extractor is left on the track's end
    // with no track selected, so the same extractor can serve the next track.
    @JvmStatic
    fun copyTrackSamples(
      extractor: MediaExtractor,
      muxer: MediaMuxer,
      inputIndex: Int,
      outputIndex: Int,
      startUs: Long,
      endUs: Long
    ) {
      extractor.selectTrack(inputIndex)
      // Seeking to the previous sync sample can land before startUs; those early samples are read
      // but not written.
      extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
      val inputFormat = extractor.getTrackFormat(inputIndex)
      val bufferSize = if (inputFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
        inputFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
      } else {
        1024 * 1024
      }
      // The buffer holds at least 1 MiB, or more when the format declares a larger maximum input
      // size.
      val buffer = ByteBuffer.allocate(maxOf(bufferSize, 1024 * 1024))
      val info = MediaCodec.BufferInfo()
      // Output times are rebased to the first written sample: with startUs 4,200,000, samples at
      // 4,200,000 and 4,233,333 µs are written at 0 and 33,333 µs. Each track is rebased on its
      // own.
      var baseUs = -1L
      while (true) {
        val sampleTrackIndex = extractor.sampleTrackIndex
        // -1 means the extractor has no more samples.
        if (sampleTrackIndex == -1) {
          break
        }
        if (sampleTrackIndex == inputIndex) {
          val sampleTimeUs = extractor.sampleTime
          // Copying stops at the first sample past endUs or at an invalid time.
          if (sampleTimeUs < 0L || sampleTimeUs > endUs) {
            break
          }
          val size = extractor.readSampleData(buffer, 0)
          if (size < 0) {
            break
          }
          if (sampleTimeUs >= startUs) {
            if (baseUs < 0L) {
              baseUs = sampleTimeUs
            }
            // Sample flags, such as the sync flag, carry over unchanged.
            info.set(0, size, sampleTimeUs - baseUs, extractor.sampleFlags)
            muxer.writeSampleData(outputIndex, buffer, info)
          }
        }
        // Samples from unselected tracks are never returned, so advance steps only through this
        // track.
        extractor.advance()
      }
      // Unselecting leaves the extractor ready for the next track's selectTrack and seek.
      extractor.unselectTrack(inputIndex)
    }

    // Takes ownership of sourceBitmap: it is recycled on every path, so callers must not use it
    // afterwards. Returns null when the JPEG cannot be written or the file comes out empty.
    @JvmStatic
    fun saveThumbnail(
      sourceBitmap: Bitmap,
      rotationDegrees: Int,
      sourceWidth: Int?,
      sourceHeight: Int?,
      metadataWidth: Int?,
      metadataHeight: Int?,
      outputDir: String,
      fileKey: String
    ): VideoThumbnailResult? {
      var bitmap = sourceBitmap
      try {
        // Any angle is normalised into 0..359: -90 becomes 270 and 450 becomes 90.
        val normalizedRotation = ((rotationDegrees % 360) + 360) % 360
        var rotationForDisplay = normalizedRotation
        // Only 90 and 270 get the aspect check; other angles such as 45 are applied as given.
        if (rotationForDisplay != 0 && rotationForDisplay != 180) {
          if (rotationForDisplay == 90 || rotationForDisplay == 270) {
            val metadataHasSize = metadataWidth != null &&
              metadataWidth > 0 &&
              metadataHeight != null &&
              metadataHeight > 0
            // Metadata size is preferred; otherwise the source size is used with width and height
            // swapped.
            val rawMetadataWidth = if (metadataHasSize) {
              metadataWidth
            } else if (
              sourceWidth != null &&
              sourceWidth > 0 &&
              sourceHeight != null &&
              sourceHeight > 0
            ) {
              sourceHeight
            } else {
              null
            }
            val rawMetadataHeight = if (metadataHasSize) {
              metadataHeight
            } else if (
              sourceWidth != null &&
              sourceWidth > 0 &&
              sourceHeight != null &&
              sourceHeight > 0
            ) {
              sourceWidth
            } else {
              null
            }
            if (
              rawMetadataWidth != null &&
              rawMetadataHeight != null &&
              rawMetadataWidth > 0 &&
              rawMetadataHeight > 0
            ) {
              // Worked case: metadata 1920x1080 gives a ratio of 1.778. A 1920x1080 frame matches
              // at distance 0 against 1.215 swapped, so the rotation is dropped; a 1080x1920 frame
              // keeps it.
              val metadataRatio = rawMetadataWidth.toDouble() / rawMetadataHeight.toDouble()
              val sameOrientationRatio = bitmap.width.toDouble() / bitmap.height.toDouble()
              val swappedOrientationRatio = bitmap.height.toDouble() / bitmap.width.toDouble()
              val sameOrientationDistance = kotlin.math.abs(sameOrientationRatio - metadataRatio)
              val swappedOrientationDistance =
                kotlin.math.abs(swappedOrientationRatio - metadataRatio)
              // The decoded frame already fits the metadata aspect ratio better unrotated.
              if (
                kotlin.math.abs(sameOrientationDistance - swappedOrientationDistance) >= 0.001 &&
                swappedOrientationDistance >= sameOrientationDistance
              ) {
                // Distances within 0.001 of each other keep the rotation, as does any case where
                // the swapped fit is better.
                rotationForDisplay = 0
              }
            }
          }
        }
        if (rotationForDisplay != 0) {
          val matrix = Matrix().apply { postRotate(rotationForDisplay.toFloat()) }
          // The filtered rotation creates a new bitmap with the rotated size.
          val rotated = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            true,
          )
          // createBitmap can return the same instance, and recycling that would destroy the
          // result, so only a distinct old bitmap is recycled.
          if (rotated !== bitmap) {
            bitmap.recycle()
          }
          bitmap = rotated
        }

        // Scales down so the longer side is at most 640: 1920x1080 becomes 640x360. Smaller images
        // are not enlarged.
        val maxSide = 640
        val sourceSide = max(bitmap.width, bitmap.height)
        if (sourceSide > maxSide) {
          val scale = maxSide.toFloat() / sourceSide.toFloat()
          val scaled = Bitmap.createScaledBitmap(
            bitmap,
            max(1, (bitmap.width * scale).toInt()),
            max(1, (bitmap.height * scale).toInt()),
            true,
          )
          if (scaled !== bitmap) {
            bitmap.recycle()
          }
          bitmap = scaled
        }

        val outputDirectory = File(outputDir)
        outputDirectory.mkdirs()
        // Every character outside letters, digits, underscore and hyphen becomes an underscore, so
        // "a/b c" becomes "a_b_c"; a blank key gets a random UUID instead.
        val safeKey = Pattern.compile("[^A-Za-z0-9_-]")
          .matcher(fileKey)
          .replaceAll("_")
          .ifBlank { UUID.randomUUID().toString() }
        // A file for the same key is overwritten.
        val thumbnailFile = File(outputDirectory, "video_$safeKey.jpg")
        // JPEG quality is 84. Returning from inside use still closes the stream.
        FileOutputStream(thumbnailFile).use { output: FileOutputStream ->
          val written = bitmap.compress(Bitmap.CompressFormat.JPEG, 84, output)
          if (!written) {
            return null
          }
        }
        // A file that is missing or empty after writing counts as a failure.
        if (!thumbnailFile.isFile || thumbnailFile.length() <= 0L) {
          return null
        }
        // The dimensions are those of the final bitmap after rotation and scaling.
        return VideoThumbnailResult(
          thumbnailFile.absolutePath,
          bitmap.width,
          bitmap.height,
        )
      } finally {
        // Whatever bitmap is current at the end is recycled here, including sourceBitmap when no
        // new bitmap was made.
        if (!bitmap.isRecycled) {
          bitmap.recycle()
        }
      }
    }

    @JvmStatic
    fun runOnMainThread(activity: MainActivity, name: String, enabled: Boolean) {
      val task = MainThreadTask(activity, name, enabled)
      // On the main thread the task runs at once; from any other thread it is posted to the
      // activity's UI thread.
      if (Looper.myLooper() == Looper.getMainLooper()) {
        task.execute()
        return
      }
      activity.runOnUiThread { task.execute() }
    }

    // Copies one track type from a part file into the shared muxer, shifted by offsetUs and cut at
    // maxDurationUs past the track's first sample.
    @JvmStatic
    fun copyTrackSegment(
      filePath: String,
      muxer: MediaMuxer,
      track: OutputTrack,
      offsetUs: Long,
      maxDurationUs: Long,
      stillImage: Boolean
    ) {
      // Every call opens its own extractor, so each part and track is read from the start.
      val extractor = MediaExtractor()
      try {
        extractor.setDataSource(filePath)
        // The first track of the requested type is used. A part without one returns without
        // writing, leaving that span of the track empty.
        var selectedIndex = -1
        for (index in 0 until extractor.trackCount) {
          val format = extractor.getTrackFormat(index)
          val mime = format.getString(MediaFormat.KEY_MIME) ?: ""
          if (
            (track.type == "video" && mime.startsWith("video/")) ||
            (track.type == "audio" && mime.startsWith("audio/"))
          ) {
            selectedIndex = index
            break
          }
        }
        if (selectedIndex < 0) {
          return
        }
        extractor.selectTrack(selectedIndex)
        extractor.seekTo(0L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        val inputFormat = extractor.getTrackFormat(selectedIndex)
        val bufferSize = if (inputFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
          inputFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
        } else {
          1024 * 1024
        }
        // The buffer holds at least 1 MiB, or more when the format declares a larger maximum input
        // size.
        val buffer = ByteBuffer.allocate(maxOf(bufferSize, 1024 * 1024))
        val info = MediaCodec.BufferInfo()
        var firstSampleTimeUs = -1L
        var frameIndex = 0L
        while (true) {
          val sampleTrackIndex = extractor.sampleTrackIndex
          if (sampleTrackIndex == -1) {
            break
          }
          // Samples of other tracks are skipped one by one until this track's next sample.
          if (sampleTrackIndex != selectedIndex) {
            extractor.advance()
            continue
          }
          val sampleTimeUs = extractor.sampleTime
          if (sampleTimeUs < 0L) {
            break
          }
          if (firstSampleTimeUs < 0L) {
            firstSampleTimeUs = sampleTimeUs
          }
          // Times are measured from the part's first sample, so each part starts at 0 on its own.
          val relativeUs = sampleTimeUs - firstSampleTimeUs
          // Samples more than maxDurationUs past the first are dropped: a 5-second clip in a
          // 3-second slot is cut at 3,000,000 µs.
          if (relativeUs > maxDurationUs) {
            break
          }
          val size = extractor.readSampleData(buffer, 0)
          if (size < 0) {
            break
          }
          val presentationTimeUs = if (stillImage && track.type == "video") {
            // Placeholder video gets fixed steps of 66,666 µs, about 15 fps like
            // writePlaceholderVideo, capped at maxDurationUs − 1 so every frame stays inside its
            // slot. Frame 3 lands at offsetUs + 199,998.
            offsetUs + minOf(maxDurationUs - 1L, frameIndex * 66_666L)
          } else {
            offsetUs + relativeUs
          }
          // Sample flags, such as the sync flag, carry over unchanged.
          info.set(0, size, presentationTimeUs, extractor.sampleFlags)
          muxer.writeSampleData(track.trackIndex, buffer, info)
          frameIndex++
          extractor.advance()
        }
        extractor.unselectTrack(selectedIndex)
      } finally {
        // The extractor is released even when a write throws.
        extractor.release()
      }
    }

    // Pulls encoded output into the muxer. Without endOfStream it returns once no output is ready;
    // with it, it signals end of input and loops until the end-of-stream buffer arrives. The muxer
    // holder must already hold a muxer.
    @JvmStatic
    fun drainEncoder(
      codec: MediaCodec,
      info: MediaCodec.BufferInfo,
      muxerStarted: Ref.BooleanRef,
      trackIndex: Ref.IntRef,
      muxer: Ref.ObjectRef<MediaMuxer?>,
      endOfStream: Boolean
    ) {
      if (endOfStream) {
        codec.signalEndOfInputStream()
      }
      while (true) {
        // Each wait lasts at most 10,000 µs, which is 10 ms.
        val outIndex = codec.dequeueOutputBuffer(info, 10_000)
        if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
          if (!endOfStream) {
            break
          }
          // At end of stream an empty poll only retries, since the final buffer is still to come.
          continue
        }
        if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
          // The muxer has only one track, so a second format change is an error.
          if (muxerStarted.element) {
            throw IllegalStateException("Encoder format changed twice")
          }
          // The track is added and the muxer started on the first format change, before any sample
          // is written.
          trackIndex.element = muxer.element!!.addTrack(codec.outputFormat)
          muxer.element!!.start()
          muxerStarted.element = true
          continue
        }
        // Other negative status codes are skipped.
        if (outIndex < 0) {
          continue
        }
        val output = codec.getOutputBuffer(outIndex)
          ?: throw IllegalStateException("Encoder output buffer missing")
        // Output arriving before the muxer starts, or with no bytes, is released without being
        // written.
        if (info.size > 0 && muxerStarted.element) {
          // The position and limit restrict the write to exactly this sample's bytes.
          output.position(info.offset)
          output.limit(info.offset + info.size)
          muxer.element!!.writeSampleData(trackIndex.element, output, info)
        }
        // The end-of-stream flag is read before the buffer is released, because the loop exits on
        // it.
        val endReached = (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
        codec.releaseOutputBuffer(outIndex, false)
        if (endReached) {
          break
        }
      }
    }

    // Fills the canvas with dark grey and draws the text as centred, word-wrapped white lines.
    @JvmStatic
    fun drawWrappedText(canvas: Canvas, text: String) {
      canvas.drawColor(Color.rgb(18, 18, 18))
      val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        // The text scales with width but never drops below 28 px: a 720 px canvas gives 30 px.
        textSize = maxOf(28f, canvas.width / 24f)
      }
      // Wrapping is greedy on single spaces. A word wider than the limit stays whole on its own
      // line.
      val words = text.split(" ")
      val lines = mutableListOf<String>()
      var line = ""
      // Lines may use 78% of the width: 561.6 px on a 720 px canvas.
      val maxWidth = canvas.width * 0.78f
      for (word in words) {
        val candidate = if (line.isEmpty()) word else "$line $word"
        if (paint.measureText(candidate) <= maxWidth) {
          line = candidate
        } else {
          if (line.isNotEmpty()) {
            lines.add(line)
          }
          line = word
        }
      }
      if (line.isNotEmpty()) {
        lines.add(line)
      }
      val bounds = Rect()
      // "Ag" gives a height covering ascender and descender; lines are spaced 1.55 times that.
      paint.getTextBounds("Ag", 0, 2, bounds)
      val lineHeight = bounds.height() * 1.55f
      // The block is centred vertically: with three lines the first baseline sits one line height
      // above the centre.
      val firstY = canvas.height / 2f - ((lines.size - 1) * lineHeight / 2f)
      lines.forEachIndexed { index, item ->
        canvas.drawText(item, canvas.width / 2f, firstY + index * lineHeight, paint)
      }
    }

    // Returns the time of the last video sync sample at or before targetStartUs. The request is
    // returned unchanged when there is no video track or no sample at the seek point, and 0 for a
    // target of zero or less.
    @JvmStatic
    fun findVideoKeyframeTime(targetStartUs: Long, sourcePath: String): Long {
      if (targetStartUs <= 0L) {
        return 0L
      }
      val extractor = MediaExtractor()
      return try {
        extractor.setDataSource(sourcePath)
        var selectedTrack = -1
        for (index in 0 until extractor.trackCount) {
          val mime = extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME) ?: ""
          if (mime.startsWith("video/")) {
            selectedTrack = index
            break
          }
        }
        if (selectedTrack == -1) {
          return targetStartUs
        }
        extractor.selectTrack(selectedTrack)
        // The seek moves to the previous sync sample, so the result never lies after the target
        // when a sample is found.
        extractor.seekTo(targetStartUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        val sampleTimeUs = extractor.sampleTime
        if (sampleTimeUs >= 0L) sampleTimeUs else targetStartUs
      } finally {
        extractor.release()
      }
    }

    // Reads the tap payload from the notification_payload extra, or else from the deep link's
    // payload query. Returns null for oversized, undecodable or non-JSON input, call events and
    // expired payloads.
    @JvmStatic
    fun parseNotificationPayload(intent: Intent?): LinkedHashMap<String, Any?>? {
      var payload = intent?.getStringExtra("notification_payload")
      if (payload == null) {
        // Fallback: fenrerix://push/open?payload=<base64url JSON>
        val data = intent?.data
        payload = if (
          data != null &&
          data.scheme == "fenrerix" &&
          data.host == "push" &&
          data.path == "/open"
        ) {
          val encoded = data.getQueryParameter("payload") ?: ""
          // The encoded text may be at most 5500 characters, and the decoded bytes at most 4096. A
          // blank or longer parameter gives null without decoding.
          if (!encoded.isBlank() && encoded.length <= 5500) {
            try {
              // The Base64 flags take the URL-safe alphabet without line breaks or padding;
              // invalid input throws IllegalArgumentException, which yields null.
              val bytes = Base64.decode(encoded, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
              if (bytes.size <= 4096) String(bytes, Charsets.UTF_8) else null
            } catch (_: IllegalArgumentException) {
              null
            }
          } else {
            null
          }
        } else {
          null
        }
        if (payload == null) {
          return null
        }
      }
      // The 8192-character cap also applies to payloads that come from the extra.
      if (payload.length > 8192) {
        return null
      }
      // Stays null when parsing throws or the payload has expired, so both cases return null.
      var result: LinkedHashMap<String, Any?>? = null
      try {
        val json = JSONObject(payload)
        val values = LinkedHashMap<String, Any?>()
        val keys = json.keys()
        while (keys.hasNext()) {
          val key = keys.next()
          // Nested objects and arrays stay as org.json values; only JSON null becomes a Kotlin
          // null.
          var value: Any? = json.opt(key)
          if (value == JSONObject.NULL) {
            value = null
          }
          values[key] = value
        }
        // The action key is dropped from the map returned to Dart.
        values.remove("notification_action")
        // All three type keys are read and normalised, and a match on any of them counts.
        val eventTypes = listOf("event_type", "eventType", "type").mapNotNull { key ->
          values[key]?.toString()?.trim()?.takeIf { it.isNotEmpty() }?.let { normalizeEventType(it) }
        }
        // Call events are not delivered as notification taps.
        if (
          eventTypes.any {
            it == "call_incoming" ||
              setOf(
                "call_answered",
                "call_declined",
                "call_timeout",
                "call_cancelled",
                "call_ended",
                "group_ended"
              ).contains(it)
          }
        ) {
          return null
        }
        // The camel-case key wins over the snake-case key when both are present.
        val expiresAt = (values["expiresAt"] ?: values["expires_at"])?.toString()?.trim()
        if (!NotificationPrefs.isExpired(expiresAt)) {
          result = values
        }
      } catch (_: Exception) {
      }
      // A map is returned only when parsing succeeded and the payload has not expired.
      return result
    }
  }
}
