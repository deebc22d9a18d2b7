/*
 * Answers Flutter method-channel calls for the Android side of the app. Each channel gets its own
 * instance, and `handlerId` picks the group of method names that instance serves: secure token
 * storage, media and PDF work, UI state, push and notification state, call audio and the call
 * foreground service, APK install, BLE, and story media. Argument parsing, validation and error
 * codes happen here. Slow work is handed to a new `Thread`, to `activity.backgroundExecutor`, or to a
 * runnable or callback that receives the `Result`. Shared state lives in singleton objects and in
 * SharedPreferences files, and every read and write of them is guarded by that object's lock.
 */
package app.fenrerix.nativecall

import android.Manifest
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import app.camera.NotificationChannelHelper
import app.camera.CameraDispatchTask as PdfInspectTask
import app.camera.ResultCallback
import app.tokenstore.DeviceIntegrityChecker
import app.tokenstore.SecureStoreReset
import app.tokenstore.SecureTokenStore
import app.fenrerix.app.MainActivity
import app.fenrerix.app.FenrerixActiveCallForegroundService
import app.fenrerix.nativecall.CallbackRunnable as StoryMediaSaveTask
import app.fenrerix.nativecall.DispatchRunnable as ResultRunnable
import app.fenrerix.nativecall.PushComparator as StoryPartComparator
import app.fenrerix.nativecall.SuccessCallbackAdapter as BleScanFailure
import callservice.StartTimeoutRunnable
import camera.compat.util.DeviceKeyManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The `activity` supplies context, executors and mutable launch-notification fields. `handlerId`
 * is fixed for the life of the instance. A branch either answers the `Result` inline or passes it
 * to a runnable, task or callback, which then owns the reply; the branch does not answer it as
 * well.
 */
class NativePushMethodHandler(
    val activity: MainActivity,
    val handlerId: Int,
) : MethodChannel.MethodCallHandler {
    /**
     * Dispatches on `handlerId` alone; the method name is examined only inside each handler. Ids 0
     * to 11 map one to one. Every other value, such as 12 or -1, falls to the story-video handler.
     */
    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        when (handlerId) {
            0 -> handleSecureStoreCall(call, result)
            1 -> handleVideoMetadataCall(call, result)
            2 -> handlePdfViewerCall(call, result)
            3 -> handleUiStateCall(call, result)
            4 -> handleHuaweiPushCall(call, result)
            5 -> handleNotificationSettingsCall(call, result)
            6 -> handleEnabledStateCall(call, result)
            7 -> handleCallAudioCall(call, result)
            8 -> handleCallForegroundCall(call, result)
            9 -> handleApkInstallCall(call, result)
            10 -> handleBleCall(call, result)
            11 -> handleStoryMediaCall(call, result)
            else -> handleStoryVideoCall(call, result)
        }
    }

    /**
     * Each vault operation is wrapped in `runCatching`. Any throwable becomes a fixed error code
     * with a fixed message or null, and the throwable's own message and stack never reach Dart. On
     * success, the value returned by the store or key manager is passed straight back as the
     * reply.
     */
    private fun handleSecureStoreCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        when (call.method) {
            "clearRefreshToken" -> {
                // Unlike the access-token clear below, this goes through
                // `SecureTokenStore.clearRefreshToken` without taking the `SecureTokenStore`
                // monitor at this call site.
                runCatching {
                    SecureTokenStore.clearRefreshToken(activity.applicationContext)
                }.onSuccess { result.success(it) }
                    .onFailure {
                        result.error(
                            "REFRESH_TOKEN_VAULT_CLEAR_FAILED",
                            "Refresh credential could not be cleared.",
                            null,
                        )
                    }
            }

            "readAccessToken" -> {
                runCatching {
                    SecureTokenStore.getAccessToken(activity.applicationContext)
                }.onSuccess { result.success(it) }
                    .onFailure {
                        result.error(
                            "ACCESS_TOKEN_VAULT_READ_FAILED",
                            "Access credential could not be read.",
                            null,
                        )
                    }
            }

            "assess" -> {
                // Returns whatever the integrity checker produces for the application context. Any
                // failure maps to `DEVICE_INTEGRITY_UNAVAILABLE` with no message.
                runCatching {
                    DeviceIntegrityChecker.assess(activity.applicationContext)
                }.onSuccess { result.success(it) }
                    .onFailure { result.error("DEVICE_INTEGRITY_UNAVAILABLE", null, null) }
            }

            "requestPlayIntegrityTokenStatus" -> {
                // Only the null check on `requestHash` matters; an empty string counts as present.
                // Both branches report no token, not retryable, not configured and not started,
                // and differ only in `category`: `request_invalid` when the hash is absent,
                // `provider_unconfigured` otherwise.
                if (call.argument<String>("requestHash") == null) {
                    result.success(
                        mapOf(
                            "token" to null,
                            "category" to "request_invalid",
                            "retryable" to false,
                            "providerConfigured" to false,
                            "requestStarted" to false,
                        ),
                    )
                    return
                }
                result.success(
                    mapOf(
                        "token" to null,
                        "category" to "provider_unconfigured",
                        "retryable" to false,
                        "providerConfigured" to false,
                        "requestStarted" to false,
                    ),
                )
            }

            "readRefreshToken" -> {
                // Takes the application context before locking, then holds the `SecureTokenStore`
                // monitor while reading. The store, clear and write branches in this handler lock
                // the same object, so a read never overlaps them.
                runCatching {
                    val applicationContext = activity.applicationContext
                    synchronized(SecureTokenStore::class.java) {
                        // The read is keyed by the refresh ciphertext preference key and the
                        // `REFRESH_TOKEN` label. Both must match what `storeRefreshToken` writes,
                        // or the read finds nothing.
                        SecureTokenStore.readToken(
                            applicationContext,
                            "refresh_token_ciphertext_v1",
                            "REFRESH_TOKEN",
                        )
                    }
                }.onSuccess { result.success(it) }
                    .onFailure {
                        result.error(
                            "REFRESH_TOKEN_VAULT_READ_FAILED",
                            "Refresh credential could not be read.",
                            null,
                        )
                    }
            }

            "getOrCreateAttestedDeviceKey" -> {
                // The challenge must be non-null and not blank; `"   "` is rejected. A rejected
                // challenge gets `ATTESTED_DEVICE_KEY_CHALLENGE_INVALID` and no key work runs.
                val challenge = call.argument<String>("attestationChallenge")
                if (challenge != null && !challenge.isBlank()) {
                    runCatching {
                        DeviceKeyManager.getOrCreateAttestedDeviceKey(activity.applicationContext, challenge)
                    }.onSuccess { result.success(it) }
                        .onFailure { result.error("ATTESTED_DEVICE_KEY_UNAVAILABLE", null, null) }
                    // Return after handing off so the invalid-challenge error below is not sent as
                    // a second reply.
                    return
                }
                result.error("ATTESTED_DEVICE_KEY_CHALLENGE_INVALID", null, null)
            }

            "requestPlayIntegrityToken" -> {
                // Both paths reply `null`, so Dart receives no token whether or not `requestHash`
                // was supplied.
                if (call.argument<String>("requestHash") == null) {
                    result.success(null)
                    return
                }
                result.success(null)
            }

            "revokeSensitiveCacheKeys" -> {
                // Key revocation runs on the calling thread. A failure is reported with a
                // user-readable message and nothing is retried.
                runCatching {
                    SecureStoreReset.revokeSensitiveCacheKeys(activity.applicationContext)
                }.onSuccess { result.success(it) }
                    .onFailure {
                        result.error(
                            "SENSITIVE_CACHE_KEY_REVOCATION_FAILED",
                            "App cache access could not be revoked.",
                            null,
                        )
                    }
            }

            "signAttestedDeviceChallenge" -> {
                // The payload check is `isNotEmpty`, not `isBlank`, so a whitespace-only payload
                // such as `" "` is signed, while a null or empty one gets
                // `ATTESTED_DEVICE_CHALLENGE_INVALID`.
                val payload = call.argument<String>("payload")
                if (payload != null && payload.isNotEmpty()) {
                    runCatching {
                        DeviceKeyManager.signAttestedDeviceChallenge(payload)
                    }.onSuccess { result.success(it) }
                        .onFailure { result.error("ATTESTED_DEVICE_CHALLENGE_SIGNING_FAILED", null, null) }
                    return
                }
                result.error("ATTESTED_DEVICE_CHALLENGE_INVALID", null, null)
            }

            "storeRefreshToken" -> {
                // The refresh token must be non-blank. A blank value gets `REFRESH_TOKEN_INVALID`
                // and the vault is not touched.
                val refreshToken = call.argument<String>("refreshToken")
                if (refreshToken != null && !refreshToken.isBlank()) {
                    runCatching {
                        val applicationContext = activity.applicationContext
                        synchronized(SecureTokenStore::class.java) {
                            // The write holds the same monitor as `readRefreshToken`. It uses the
                            // same ciphertext key and label, which is what lets that read find the
                            // value.
                            SecureTokenStore.storeToken(
                                applicationContext,
                                refreshToken,
                                "refresh_token_ciphertext_v1",
                                "REFRESH_TOKEN",
                            )
                        }
                    }.onSuccess { result.success(it) }
                        .onFailure {
                            result.error(
                                "REFRESH_TOKEN_VAULT_WRITE_FAILED",
                                "Refresh credential could not be stored.",
                                null,
                            )
                        }
                    // Return here so the invalid-argument error after the `if` is only sent when
                    // validation failed.
                    return
                }
                result.error("REFRESH_TOKEN_INVALID", "Refresh credential is invalid.", null)
            }

            "clearAccessToken" -> {
                // The access-token clear, unlike `clearRefreshToken` above, runs under the
                // `SecureTokenStore` monitor. It names only the ciphertext key, not a label.
                runCatching {
                    val applicationContext = activity.applicationContext
                    synchronized(SecureTokenStore::class.java) {
                        SecureTokenStore.clearToken(applicationContext, "access_token_ciphertext_v1")
                    }
                }.onSuccess { result.success(it) }
                    .onFailure {
                        result.error(
                            "ACCESS_TOKEN_VAULT_CLEAR_FAILED",
                            "Access credential could not be cleared.",
                            null,
                        )
                    }
            }

            "signDeviceChallenge" -> {
                // Same payload rule as the attested variant: null or empty is rejected,
                // whitespace-only is signed.
                val payload = call.argument<String>("payload")
                if (payload != null && payload.isNotEmpty()) {
                    runCatching {
                        DeviceKeyManager.signDeviceChallenge(payload)
                    }.onSuccess { result.success(it) }
                        .onFailure { result.error("DEVICE_CHALLENGE_SIGNING_FAILED", null, null) }
                    return
                }
                result.error("DEVICE_CHALLENGE_INVALID", null, null)
            }

            "getDeviceKeyInfo" -> {
                // Takes no arguments. Any failure while reading key info is reported as
                // `DEVICE_KEY_UNAVAILABLE`.
                runCatching {
                    DeviceKeyManager.getDeviceKeyInfo()
                }.onSuccess { result.success(it) }
                    .onFailure { result.error("DEVICE_KEY_UNAVAILABLE", null, null) }
            }

            "storeAccessToken" -> {
                // The access token is checked with `isBlank`, then stored under the access
                // ciphertext key and `ACCESS_TOKEN` label while holding the store monitor.
                val accessToken = call.argument<String>("accessToken")
                if (accessToken != null && !accessToken.isBlank()) {
                    runCatching {
                        val applicationContext = activity.applicationContext
                        synchronized(SecureTokenStore::class.java) {
                            SecureTokenStore.storeToken(
                                applicationContext,
                                accessToken,
                                "access_token_ciphertext_v1",
                                "ACCESS_TOKEN",
                            )
                        }
                    }.onSuccess { result.success(it) }
                        .onFailure {
                            result.error(
                                "ACCESS_TOKEN_VAULT_WRITE_FAILED",
                                "Access credential could not be stored.",
                                null,
                            )
                        }
                    return
                }
                result.error("ACCESS_TOKEN_INVALID", "Access credential is invalid.", null)
            }

            else -> {
                // Method names this handler does not recognise are answered as not implemented, so
                // the Dart side gets a `MissingPluginException`.
                result.notImplemented()
            }
        }
    }

    /**
     * Only `prepare` is served. Missing string arguments become `""`, so the blank checks below
     * catch them. The display size hints stay nullable and are passed through unchanged.
     */
    private fun handleVideoMetadataCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        if (call.method == "prepare") {
            val path = call.argument<String>("path") ?: ""
            val messageId = call.argument<String>("messageId") ?: ""
            val thumbnailDirectory = call.argument<String>("thumbnailDirectory") ?: ""
            val preferredDisplayWidth = call.argument<Int>("preferredDisplayWidth")
            val preferredDisplayHeight = call.argument<Int>("preferredDisplayHeight")
            // Validation order decides the error. Blank path or thumbnail directory gives
            // `INVALID_ARGUMENT` first. After that, a missing file, a directory or an empty file
            // gives `FILE_NOT_FOUND`.
            if (!path.isBlank() && !thumbnailDirectory.isBlank()) {
                val file = File(path)
                // `isFile` rules out directories and `length() > 0L` rules out zero-byte files
                // before any worker is started.
                if (file.isFile && file.length() > 0L) {
                    // The metadata work runs on a fresh thread, so the platform thread returns at
                    // once. `MediaWorkerRunnable` holds the `Result` and answers it when it
                    // finishes.
                    Thread(
                        MediaWorkerRunnable(
                            file,
                            preferredDisplayWidth,
                            preferredDisplayHeight,
                            activity,
                            thumbnailDirectory,
                            messageId,
                            result,
                            0,
                        ),
                    ).start()
                } else {
                    result.error("FILE_NOT_FOUND", "Video file was not found", null)
                }
            } else {
                result.error("INVALID_ARGUMENT", "Video metadata arguments are empty", null)
            }
        } else {
            result.notImplemented()
        }
    }

    /**
     * Both PDF methods queue their task on `activity.backgroundExecutor` wrapped in `ResultRunnable`,
     * which holds the `Result`. If the executor refuses the task, the reply is
     * `PDF_VIEWER_CLOSED`, not an exception on the platform thread.
     */
    private fun handlePdfViewerCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        when (call.method) {
            "inspectPdf" -> {
                // The path is not validated here. An empty or missing path reaches
                // `PdfInspectTask` as `""`.
                val path = call.argument<String>("path") ?: ""
                val task = PdfInspectTask(4, activity, path)
                try {
                    activity.backgroundExecutor.execute(ResultRunnable(0, task, result))
                } catch (e: RejectedExecutionException) {
                    result.error("PDF_VIEWER_CLOSED", "PDF viewer is no longer available.", null)
                }
            }

            "renderPage" -> {
                // `pageIndex` is read as `Number`, so both Integer and Long from Dart are accepted
                // and narrowed with `toInt`. Only a missing index is rejected; negative values
                // pass through to the task.
                val pageIndex = call.argument<Number>("pageIndex")?.toInt()
                if (pageIndex == null) {
                    result.error("INVALID_ARGUMENT", "PDF pageIndex is required.", null)
                    return
                }
                // Each size prefers the `target*` key and falls back to the plain key. For
                // example, `{width: 800}` gives `targetWidth` 800, and with neither key present it
                // is null.
                val targetWidth =
                    (call.argument<Number>("targetWidth") ?: call.argument<Number>("width"))?.toInt()
                val targetHeight =
                    (call.argument<Number>("targetHeight") ?: call.argument<Number>("height"))?.toInt()
                val path = call.argument<String>("path") ?: ""
                val task = PdfPageRenderer(activity, path, pageIndex, targetWidth, targetHeight)
                try {
                    activity.backgroundExecutor.execute(ResultRunnable(0, task, result))
                } catch (e: RejectedExecutionException) {
                    result.error("PDF_VIEWER_CLOSED", "PDF viewer is no longer available.", null)
                }
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Both modes post a `BrightnessRunnable` to the UI thread, since window state must be changed
     * there. Mode 0 serves `enable` and mode 1 serves `restore`, and the runnable sends the reply.
     */
    private fun handleUiStateCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        when (call.method) {
            "enable" -> activity.runOnUiThread(BrightnessRunnable(activity, result, 0))
            "restore" -> activity.runOnUiThread(BrightnessRunnable(activity, result, 1))
            else -> result.notImplemented()
        }
    }

    private fun handleEnabledStateCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        if (call.method == "setEnabled") {
            // A missing or non-boolean `enabled` argument counts as false. The reply is whatever
            // `updateProximityWakeLock` returns.
            result.success(activity.updateProximityWakeLock(call.argument<Boolean>("enabled") == true))
        } else {
            result.notImplemented()
        }
    }

    /**
     * Installs in two round trips when needed. On API 26+ without install permission, the branch
     * opens the settings screen and replies false, and Dart must call again once the user allows
     * installs. With permission, it opens the system installer for the file and replies true.
     */
    private fun handleApkInstallCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        if (call.method != "installApk") {
            result.notImplemented()
            return
        }
        val path = call.argument<String>("path")
        // A null, empty or whitespace-only path is rejected before any permission check or
        // settings screen.
        if (path == null || path.isBlank()) {
            result.error("INVALID_PATH", "APK path is empty", null)
            return
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !activity.packageManager.canRequestPackageInstalls()
            ) {
                // The user has to allow installs from this app before the installer can be opened.
                val uri = Uri.parse("package:${activity.packageName}")
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
                // `FLAG_ACTIVITY_NEW_TASK` is added to both intents in this method.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
                // False means only the settings screen was opened, not the installer.
                result.success(false)
            } else {
                val file = File(path)
                // The existence check runs only on the install path, so a missing file is not
                // reported while permission is still missing.
                if (!file.exists()) {
                    result.error("APK_NOT_FOUND", "APK file does not exist", null)
                } else {
                    // The installer gets a content URI from `FileProvider` with authority
                    // `<packageName>.fileprovider`, since file URIs cannot be shared across apps
                    // on newer Android. A file outside the provider's configured paths makes this
                    // throw, which ends in `INSTALL_ERROR`.
                    val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(uri, "application/vnd.android.package-archive")
                    // The read grant lets the installer open the content URI; without it, the
                    // installer cannot read the APK.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent)
                    result.success(true)
                }
            }
        } catch (e: Exception) {
            // Any exception in either path, including a failed `startActivity`, is reported with
            // the exception message as the error text.
            result.error("INSTALL_ERROR", e.message, null)
        }
    }

    /**
     * Both BLE methods go through `activity.findBleDevice`, passing the device name, a scan
     * timeout, an on-found action, and fallback and failure handlers that each hold the `Result`.
     * The numeric second argument to those handlers differs between the two methods: 0 here, 1 for
     * UART.
     */
    private fun handleBleCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        when (call.method) {
            "isNearby" -> {
                val name = call.argument<String>("name") ?: ""
                // A missing `timeoutMs` defaults to 4000 ms. The Dart int is widened to Long for
                // the scan call.
                val timeoutMs = call.argument<Int>("timeoutMs")?.toLong() ?: 4000L
                activity.findBleDevice(
                    name,
                    timeoutMs,
                    ResultCallback(3, result),
                    ErrorCallbackAdapter(result, 0),
                    BleScanFailure(result, 0),
                )
            }

            "sendNordicUart" -> {
                val name = call.argument<String>("name") ?: ""
                val command = call.argument<String>("command") ?: ""
                val serviceUuidText = call.argument<String>("serviceUuid") ?: ""
                val rxUuidText = call.argument<String>("rxUuid") ?: ""
                val timeoutMs = call.argument<Int>("timeoutMs")?.toLong() ?: 10000L
                // Checks run in this order: blank command, then service UUID, then RX UUID. Each
                // failure returns before scanning. `UUID.fromString` throws on `""`, so a missing
                // UUID argument also lands in the matching invalid-UUID error.
                if (command.isBlank()) {
                    result.error("INVALID_BLE_COMMAND", "BLE command is empty", null)
                    return
                }
                val serviceUuid =
                    try {
                        UUID.fromString(serviceUuidText)
                    } catch (e: Exception) {
                        result.error("INVALID_SERVICE_UUID", "Service UUID is invalid", null)
                        return
                    }
                val rxUuid =
                    try {
                        UUID.fromString(rxUuidText)
                    } catch (e: Exception) {
                        result.error("INVALID_RX_UUID", "RX UUID is invalid", null)
                        return
                    }
                // Half of the total timeout goes to finding the device, but never less than 3 s.
                val scanTimeoutMs = (timeoutMs / 2).coerceAtLeast(3000L)
                // Worked values for the scan timeout: with the default 10000 ms total the scan
                // gets 5000 ms, and with 4000 ms the half is 2000, which is raised to 3000.
                // `BleConnectAction` still receives the full `timeoutMs`.
                activity.findBleDevice(
                    name,
                    scanTimeoutMs,
                    BleConnectAction(timeoutMs, activity, result, serviceUuid, rxUuid, command),
                    ErrorCallbackAdapter(result, 1),
                    BleScanFailure(result, 1),
                )
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Only `saveStoryMedia` is served. The file must exist, the media kind is derived from the
     * arguments, and the copy runs on a new thread that holds the `Result`.
     */
    private fun handleStoryMediaCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        if (call.method != "saveStoryMedia") {
            result.notImplemented()
            return
        }
        val path = call.argument<String>("path") ?: ""
        val mediaType = call.argument<String>("mediaType") ?: ""
        val fileName = call.argument<String>("fileName") ?: ""
        val mimeType = call.argument<String>("mimeType") ?: ""
        val file = File(path)
        // `exists()` is also true for a directory, so only a missing path is rejected here.
        if (!file.exists()) {
            result.error("FILE_NOT_FOUND", "Story media file was not found", null)
            return
        }
        // `mediaType` is tested before the MIME prefix, and audio before video. For example,
        // `mediaType` `""` with `mimeType` `"video/mp4"` gives `"video"`, and anything unmatched,
        // such as `"application/pdf"`, gives `"image"`.
        val mediaKind =
            when {
                mediaType == "audio" || mimeType.startsWith("audio/") -> "audio"
                mediaType == "video" || mimeType.startsWith("video/") -> "video"
                else -> "image"
            }
        // Only below API 29 is the legacy write permission needed. If it is missing, the
        // permission is requested with request code 7301 and the call is answered
        // `PERMISSION_DENIED` at once, without waiting for the user; Dart has to call again after
        // it is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            activity.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 7301)
            result.error("PERMISSION_DENIED", "Storage permission is required", null)
        } else {
            // On API 29+ or with the permission granted, saving runs on its own thread, and
            // `StoryMediaSaveTask` answers the `Result`.
            Thread(StoryMediaSaveTask(activity, file, mediaKind, fileName, mimeType, result, 0)).start()
        }
    }

    /**
     * Story video work comes in two forms, trimming one segment and merging a batch. Both validate
     * on the calling thread and run on a new thread that holds the `Result`.
     */
    private fun handleStoryVideoCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        when (call.method) {
            "segmentVideo" -> {
                val sourcePath = call.argument<String>("sourcePath") ?: ""
                val outputPath = call.argument<String>("outputPath") ?: ""
                val startMs = call.argument<Int>("startMs") ?: 0
                val endMs = call.argument<Int>("endMs") ?: 0
                // Missing times default to 0, so a call with neither gives 0 and 0 and is
                // rejected. For example, 0 to 5000 passes, while 5000 to 5000 or 6000 to 5000 gets
                // `INVALID_SEGMENT`.
                if (!sourcePath.isBlank() && !outputPath.isBlank() && endMs > startMs) {
                    Thread(VideoSegmentTask(activity, sourcePath, outputPath, startMs, endMs, result)).start()
                } else {
                    result.error("INVALID_SEGMENT", "Invalid video segment arguments", null)
                }
            }

            "mergeStoryBatch" -> {
                val outputPath = call.argument<String>("outputPath") ?: ""
                val parts = call.argument<List<Map<String, Any?>>>("parts") ?: emptyList()
                // Rejects a blank output path or an empty or missing parts list with
                // `INVALID_MERGE` and no message.
                if (!outputPath.isBlank() && !parts.isEmpty()) {
                    // Each part map gets defaults for missing or mistyped entries: path null,
                    // index 0, duration 12000 ms, not a placeholder, and placeholder text from an
                    // app string resource. The list is then ordered with `StoryPartComparator`
                    // before `DispatchTask` merges it.
                    val storyParts =
                        parts.map { part ->
                            StoryMergePart(
                                part["path"] as? String,
                                (part["partIndex"] as? Number)?.toInt() ?: 0,
                                (part["durationMs"] as? Number)?.toInt() ?: 12000,
                                (part["placeholder"] as? Boolean) ?: false,
                                (part["placeholderText"] as? String) ?: activity.getString(2131624160),
                            )
                        }.sortedWith(StoryPartComparator(0))
                    Thread(DispatchTask(activity, storyParts, outputPath, result, 0)).start()
                } else {
                    result.error("INVALID_MERGE", null, null)
                }
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Gathers notification, audio, power, channel and build facts into one map, and handles the
     * settings-opening methods. Each settings method replies with a result map, and most try a
     * specific screen first and then a broader fallback.
     */
    private fun handleNotificationSettingsCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        when (call.method) {
            "getCapabilities" -> {
                val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // Reading the interruption filter is wrapped, so a failure reports 0 instead of
                // failing the whole call.
                val filter = runCatching { manager.currentInterruptionFilter }.getOrDefault(0)
                // Presence only: each flag is true when a default URI is set for that sound type.
                val defaultRingtonePresent =
                    RingtoneManager.getActualDefaultRingtoneUri(
                        activity,
                        RingtoneManager.TYPE_RINGTONE,
                    ) != null
                val defaultNotificationSoundPresent =
                    RingtoneManager.getActualDefaultRingtoneUri(
                        activity,
                        RingtoneManager.TYPE_NOTIFICATION,
                    ) != null
                // Channel creation runs before the channel lookups below, so those lookups see
                // whatever it creates.
                NotificationChannels.createChannels(activity)
                val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
                val batteryOptimizationIgnored = powerManager.isIgnoringBatteryOptimizations(activity.packageName)
                // Below API 26 all channel lookups are null. The matching `*Exists` flags report
                // true there, because the app-level setting governs those releases, while
                // importance, visibility and audio usage fall back to -1.
                val messageChannel =
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        null
                    } else {
                        NotificationChannelHelper.findMessageChannel(manager)
                    }
                val huaweiChatChannel =
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        null
                    } else {
                        NotificationChannelHelper.findHuaweiChatChannel(manager)
                    }
                val incomingCallChannel =
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        null
                    } else {
                        NotificationChannelHelper.findIncomingCallChannel(manager)
                    }
                // The incoming-call and this second incoming-call entry both come from
                // `findIncomingCallChannel`, and both report the same channel id in the reply.
                val huaweiIncomingCallChannel =
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        null
                    } else {
                        NotificationChannelHelper.findIncomingCallChannel(manager)
                    }
                val missedCallChannel =
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        null
                    } else {
                        NotificationChannelHelper.findMissedCallChannel(manager)
                    }
                val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                // `longVersionCode` exists from API 28; earlier releases use the deprecated int,
                // widened to Long. The pair forms `appVersion` as `versionName+versionCode`, for
                // example `1.4.0+57`.
                val versionCode =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        packageInfo.longVersionCode
                    } else {
                        @Suppress("DEPRECATION")
                        packageInfo.versionCode.toLong()
                    }
                val manufacturer = Build.MANUFACTURER.orEmpty()
                val brand = Build.BRAND.orEmpty()
                // Manufacturer and brand are joined with a space, trimmed and lowercased, so a
                // match in either field counts. A null field is joined as the text `null`, which
                // matches neither name.
                val vendorClass = listOf(Build.MANUFACTURER, Build.BRAND).joinToString(" ").trim().lowercase()
                val huaweiFamilyDevice = vendorClass.contains("huawei") || vendorClass.contains("honor")
                // Only a short digest of the build fingerprint is reported: the first 12 bytes of
                // its SHA-256, each printed as two lowercase hex digits after masking to 0..255.
                // Byte -1 becomes `ff`, and the result is always 24 characters. A null fingerprint
                // is hashed as empty input.
                val fingerprintDigest =
                    MessageDigest
                        .getInstance("SHA-256")
                        .digest((Build.FINGERPRINT ?: "").toByteArray())
                        .take(12)
                        .joinToString("") { byte -> "%02x".format(byte.toInt() and 0xff) }
                // `notificationsGranted` needs notifications enabled for the app and, on API 33+,
                // the `POST_NOTIFICATIONS` runtime permission as well.
                result.success(
                    mapOf(
                        "notificationsGranted" to
                            (
                                NotificationManagerCompat.from(activity).areNotificationsEnabled() &&
                                    (
                                        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                                            activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                                        )
                            ),
                        "channelsSupported" to (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O),
                        "fullScreenAllowed" to
                            (
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                    // Only API 34+ exposes the full-screen intent check on
                                    // `NotificationManager`.
                                    manager.canUseFullScreenIntent()
                                } else {
                                    // Below API 34 the value is reported as allowed without being
                                    // read. `fullScreenPolicyReadable` false tells the caller it
                                    // was not checked.
                                    true
                                }
                            ),
                        "fullScreenPolicyReadable" to (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE),
                        "batteryOptimizationIgnored" to batteryOptimizationIgnored,
                        "batteryOptimizationStatus" to
                            (
                                if (batteryOptimizationIgnored) {
                                    "doze_exempt"
                                } else {
                                    "doze_optimized"
                                }
                            ),
                        "batteryOptimizationSource" to "android_power_manager",
                        "powerSaveMode" to powerManager.isPowerSaveMode,
                        "ringerMode" to audioManager.ringerMode,
                        "interruptionFilter" to filter,
                        "defaultRingtonePresent" to defaultRingtonePresent,
                        "defaultNotificationSoundPresent" to defaultNotificationSoundPresent,
                        "ringStreamVolume" to audioManager.getStreamVolume(AudioManager.STREAM_RING),
                        "notificationStreamVolume" to audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION),
                        "ringStreamMuted" to audioManager.isStreamMute(AudioManager.STREAM_RING),
                        "notificationStreamMuted" to audioManager.isStreamMute(AudioManager.STREAM_NOTIFICATION),
                        "vendorBatteryPolicyReadable" to false,
                        "manufacturer" to manufacturer,
                        "brand" to brand,
                        "huaweiFamilyDevice" to huaweiFamilyDevice,
                        "releaseChannel" to "huawei_android",
                        "sdkInt" to Build.VERSION.SDK_INT,
                        "osBuildFingerprint" to fingerprintDigest,
                        "appVersion" to "${packageInfo.versionName}+$versionCode",
                        "messageChannelId" to "fenrerix_messages_v5",
                        "messageChannelExists" to (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || messageChannel != null),
                        "messageChannelImportance" to (messageChannel?.importance ?: -1),
                        "messageChannelVisibility" to (messageChannel?.lockscreenVisibility ?: -1),
                        "messageChannelSound" to (messageChannel?.sound != null),
                        "messageChannelSoundUriPresent" to (messageChannel?.sound != null),
                        "messageChannelAudioUsage" to (messageChannel?.audioAttributes?.usage ?: -1),
                        "messageChannelVibration" to (messageChannel?.shouldVibrate() == true),
                        "messageChannelLights" to (messageChannel?.shouldShowLights() == true),
                        "messageChannelBadge" to (messageChannel?.canShowBadge() == true),
                        "messageChannelBlocked" to (messageChannel?.importance == NotificationManager.IMPORTANCE_NONE),
                        "huaweiChatChannelId" to "fenrerix_huawei_chat_system_v7",
                        "huaweiChatChannelExists" to (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || huaweiChatChannel != null),
                        "huaweiChatChannelImportance" to (huaweiChatChannel?.importance ?: -1),
                        "huaweiChatChannelVisibility" to (huaweiChatChannel?.lockscreenVisibility ?: -1),
                        "huaweiChatChannelSoundUriPresent" to (huaweiChatChannel?.sound != null),
                        "huaweiChatChannelAudioUsage" to
                            (
                                huaweiChatChannel
                                    ?.audioAttributes
                                    ?.usage
                                    ?: -1
                            ),
                        "huaweiChatChannelVibration" to (huaweiChatChannel?.shouldVibrate() == true),
                        "huaweiChatChannelBadge" to (huaweiChatChannel?.canShowBadge() == true),
                        "huaweiChatChannelBlocked" to (huaweiChatChannel?.importance == NotificationManager.IMPORTANCE_NONE),
                        "incomingCallChannelId" to "fenrerix_incoming_calls_v10",
                        "incomingCallChannelExists" to (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || incomingCallChannel != null),
                        "incomingCallChannelImportance" to (incomingCallChannel?.importance ?: -1),
                        "incomingCallChannelVisibility" to (incomingCallChannel?.lockscreenVisibility ?: -1),
                        "incomingCallChannelSound" to (incomingCallChannel?.sound != null),
                        "incomingCallChannelSoundUriPresent" to (incomingCallChannel?.sound != null),
                        "incomingCallChannelAudioUsage" to
                            (
                                incomingCallChannel
                                    ?.audioAttributes
                                    ?.usage
                                    ?: -1
                            ),
                        "incomingCallChannelVibration" to (incomingCallChannel?.shouldVibrate() == true),
                        "incomingCallChannelBlocked" to (incomingCallChannel?.importance == NotificationManager.IMPORTANCE_NONE),
                        "huaweiIncomingCallChannelId" to "fenrerix_incoming_calls_v10",
                        "huaweiIncomingCallChannelExists" to
                            (
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
                                    huaweiIncomingCallChannel != null
                            ),
                        "huaweiIncomingCallChannelImportance" to
                            (
                                huaweiIncomingCallChannel?.importance
                                    ?: -1
                            ),
                        "huaweiIncomingCallChannelVisibility" to
                            (
                                huaweiIncomingCallChannel?.lockscreenVisibility
                                    ?: -1
                            ),
                        "huaweiIncomingCallChannelSoundUriPresent" to (huaweiIncomingCallChannel?.sound != null),
                        "huaweiIncomingCallChannelAudioUsage" to
                            (
                                huaweiIncomingCallChannel
                                    ?.audioAttributes
                                    ?.usage ?: -1
                            ),
                        "huaweiIncomingCallChannelVibration" to
                            (
                                huaweiIncomingCallChannel?.shouldVibrate()
                                    ?: false
                            ),
                        "huaweiIncomingCallChannelBlocked" to
                            (
                                huaweiIncomingCallChannel?.importance ==
                                    NotificationManager.IMPORTANCE_NONE
                            ),
                        "missedCallChannelId" to "fenrerix_missed_calls_v4",
                        "missedCallChannelImportance" to (missedCallChannel?.importance ?: -1),
                        "missedCallChannelVisibility" to (missedCallChannel?.lockscreenVisibility ?: -1),
                        "missedCallChannelSound" to (missedCallChannel?.sound != null),
                        "missedCallChannelVibration" to (missedCallChannel?.shouldVibrate() == true),
                    ),
                )
            }

            "openNotificationSettings" -> {
                // The reply is the map or value returned by the activity's app notification
                // settings opener.
                result.success(activity.openAppNotificationSettings())
            }

            "openMessageNotificationSettings" -> {
                // The `useHuaweiChannels` flag only chooses which message channel id opens. A
                // missing flag counts as false.
                result.success(
                    activity.openChannelNotificationSettings(
                        if (call.argument<Boolean>("useHuaweiChannels") == true) {
                            "fenrerix_huawei_chat_system_v7"
                        } else {
                            "fenrerix_messages_v5"
                        },
                    ),
                )
            }

            "openIncomingCallNotificationSettings" -> {
                val useStaticChannel = call.argument<Boolean>("useHuaweiChannels") == true
                // Both values of `useHuaweiChannels` open the same incoming-call channel id.
                result.success(activity.openChannelNotificationSettings("fenrerix_incoming_calls_v10"))
            }

            "openFullScreenIntentSettings" -> {
                // On API 34+ tries the dedicated full-screen intent screen for this package. If
                // that cannot be launched, and on all older releases, it opens app details
                // labelled with the full-screen fallback name.
                result.success(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        activity.startActivitySafely(
                            Intent(
                                Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT,
                                Uri.parse("package:${activity.packageName}"),
                            ),
                        ).let { opened ->
                            if (opened) {
                                // A successful direct launch passes null, true and true to
                                // `settingsResult`. The fallback paths elsewhere pass the
                                // fallback's `opened` flag and false instead.
                                MainActivity.settingsResult("full_screen_intent_settings", null, true, true)
                            } else {
                                activity.openAppDetailsSettings("app_details_full_screen_fallback")
                            }
                        }
                    } else {
                        activity.openAppDetailsSettings("app_details_full_screen_fallback")
                    },
                )
            }

            "openPowerSaverSettings" -> {
                result.success(
                    if (activity.startActivitySafely(Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS))) {
                        MainActivity.settingsResult("android_battery_saver_settings", null, true, true)
                    } else {
                        MainActivity.settingsResult(
                            "android_battery_optimization_power_saver_fallback",
                            null,
                            activity.openBatteryOptimizationSettings()["opened"] == true,
                            false,
                        )
                    },
                )
            }

            "openBatterySettings" -> {
                // The reply is the map from the activity's battery optimization opener.
                result.success(activity.openBatteryOptimizationSettings())
            }

            "openVendorBatterySettings" -> {
                // Builds vendor-specific candidate screens from the manufacturer and brand text.
                // `firstOrNull` launches them lazily in list order and stops at the first that
                // opens. For example, if the first component is absent the second is tried, and
                // unmatched vendors get an empty list.
                val combined =
                    listOf(Build.MANUFACTURER, Build.BRAND).joinToString(" ").trim().lowercase()
                val fallbackIntents =
                    when {
                        combined.contains("huawei") || combined.contains("honor") -> {
                            listOf(
                                Intent().setComponent(
                                    ComponentName(
                                        "com.huawei.systemmanager",
                                        "com.huawei.systemmanager.power.ui.HwPowerManagerActivity",
                                    ),
                                ),
                                Intent().setComponent(
                                    ComponentName(
                                        "com.huawei.systemmanager",
                                        "com.huawei.systemmanager.optimize.process.ProtectActivity",
                                    ),
                                ),
                            )
                        }

                        // A single candidate here carries this app's package name and visible
                        // label as extras.
                        combined.contains("xiaomi") || combined.contains("redmi") || combined.contains("poco") -> {
                            listOf(
                                Intent().setComponent(
                                    ComponentName(
                                        "com.miui.powerkeeper",
                                        "com.miui.powerkeeper.ui.HiddenAppsConfigActivity",
                                    ),
                                ).putExtra("package_name", activity.packageName)
                                    .putExtra("package_label", activity.applicationInfo.loadLabel(activity.packageManager)),
                            )
                        }

                        else -> {
                            emptyList()
                        }
                    }
                // Any candidate launching is enough for success. Otherwise the generic battery
                // optimization screen is opened and its `opened` flag is reported with the
                // vendor-fallback label.
                val resolvedIntent = fallbackIntents.firstOrNull { activity.startActivitySafely(it) }
                if (resolvedIntent != null) {
                    result.success(MainActivity.settingsResult("vendor_battery_settings", null, true, true))
                } else {
                    val fallback = activity.openBatteryOptimizationSettings()
                    result.success(
                        MainActivity.settingsResult(
                            "android_battery_settings_vendor_fallback",
                            null,
                            fallback["opened"] == true,
                            false,
                        ),
                    )
                }
            }

            "openVendorAutostartSettings" -> {
                // Tries each vendor's autostart components in order and replies on the first that
                // launches, then returns. The two vendor checks are independent `if`s, so text
                // matching both would try both lists. When nothing launches, app details are
                // opened.
                val combined =
                    listOf(Build.MANUFACTURER, Build.BRAND).joinToString(" ").trim().lowercase()
                if (combined.contains("huawei") || combined.contains("honor")) {
                    for (component in
                        listOf(
                            ComponentName(
                                "com.huawei.systemmanager",
                                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
                            ),
                            ComponentName(
                                "com.huawei.systemmanager",
                                "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity",
                            ),
                            ComponentName(
                                "com.huawei.systemmanager",
                                "com.huawei.systemmanager.optimize.process.ProtectActivity",
                            ),
                        )) {
                        // Each candidate is a bare component intent with no extras. `startActivitySafely`
                        // decides whether it opened.
                        val intent = Intent().setComponent(component)
                        if (activity.startActivitySafely(intent)) {
                            result.success(MainActivity.settingsResult("huawei_app_launch_settings", null, true, true))
                            return
                        }
                    }
                }
                if (combined.contains("xiaomi") || combined.contains("redmi") || combined.contains("poco")) {
                    for (intent in
                        listOf(
                            Intent().setComponent(
                                ComponentName(
                                    "com.miui.securitycenter",
                                    "com.miui.permcenter.autostart.AutoStartManagementActivity",
                                ),
                            ),
                            Intent().setComponent(
                                ComponentName(
                                    "com.miui.securitycenter",
                                    "com.miui.permcenter.permissions.PermissionsEditorActivity",
                                ),
                            ).putExtra("extra_pkgname", activity.packageName),
                        )) {
                        // The second candidate passes this app's package name in `extra_pkgname`,
                        // so the screen opens on this app's entry.
                        if (activity.startActivitySafely(intent)) {
                            result.success(MainActivity.settingsResult("xiaomi_autostart_settings", null, true, true))
                            return
                        }
                    }
                }
                // This point is reached when no vendor screen opened or the device matched neither
                // vendor.
                result.success(activity.openAppDetailsSettings("app_details_autostart_fallback"))
            }

            "openSoundSettings" -> {
                // Tries the system sound settings screen and falls back to app details when it
                // cannot be launched.
                result.success(
                    if (activity.startActivitySafely(Intent(Settings.ACTION_SOUND_SETTINGS))) {
                        MainActivity.settingsResult("android_sound_settings", null, true, true)
                    } else {
                        activity.openAppDetailsSettings("app_details_sound_fallback")
                    },
                )
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Call audio routing. Every state change is made while holding `AudioRouteManager.lock`, so
     * concurrent calls on these methods do not interleave mode, device and focus changes. Each
     * branch replies with the resulting state as a map.
     */
    private fun handleCallAudioCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        when (call.method) {
            "prepare" -> {
                // Both flags default to false when missing. The state returned by
                // `startCommunication` is sent as a map.
                result.success(
                    AudioRouteManager.startCommunication(
                        activity,
                        call.argument<Boolean>("isVideo") == true,
                        call.argument<Boolean>("ownedByCallSession") == true,
                    ).toMap(),
                )
            }

            "setRoute" -> {
                // Only `earpiece` and `speaker` are accepted. Any other value, or none, is
                // rejected before any audio state is touched.
                val requestedRoute =
                    when (call.argument<String>("route")) {
                        "earpiece" -> AudioRoute.EARPIECE
                        "speaker" -> AudioRoute.SPEAKER
                        else -> null
                    }
                if (requestedRoute == null) {
                    result.error("INVALID_AUDIO_ROUTE", "Unsupported call audio route.", null)
                    return
                }
                // Order matters here. The preference is recorded and the route locked first, any
                // pending delayed stop is cancelled, and the audio state is remembered before the
                // mode is switched. That way `rememberAudioState` sees the mode as it was before
                // this call.
                val state =
                    synchronized(AudioRouteManager.lock) {
                        AudioRouteManager.preferredDevice = requestedRoute
                        AudioRouteManager.routeLocked = true
                        AudioRouteManager.cancelDelayedStop()
                        val manager = AudioRouteManager.getAudioManager(activity)
                        AudioRouteManager.rememberAudioState(manager)
                        manager.mode = AudioManager.MODE_IN_COMMUNICATION
                        val selected = AudioRouteManager.setAudioDevice(manager, requestedRoute, false)
                        val focusGranted = AudioRouteManager.requestFocus(manager)
                        AudioRouteManager.focusGranted = focusGranted
                        // The first flag is true only when both focus and device selection
                        // succeeded. For example, device selected but focus denied reports false
                        // and true.
                        AudioRouteManager.createAudioState(manager, focusGranted && selected, selected)
                    }
                result.success(state.toMap())
            }

            "reapply" -> {
                // Keeps the current setup when it already matches. The branch needs communication
                // mode, focus held, and the current device either equal to the target or external.
                // Otherwise it redoes mode, device and focus like `setRoute`, passing true as the
                // third `setAudioDevice` argument and leaving `routeLocked` unchanged.
                val state =
                    synchronized(AudioRouteManager.lock) {
                        val manager = AudioRouteManager.getAudioManager(activity)
                        // With no stored preference the target is the earpiece. For example, with
                        // no preference and the speaker active, the else path switches back to
                        // earpiece.
                        val targetRoute = AudioRouteManager.preferredDevice ?: AudioRoute.EARPIECE
                        val currentCategory = AudioRouteManager.getCurrentDevice(manager)
                        if (
                            manager.mode == AudioManager.MODE_IN_COMMUNICATION &&
                            AudioRouteManager.focusGranted &&
                            (currentCategory == targetRoute || AudioRouteManager.isExternalDevice(currentCategory))
                        ) {
                            AudioRouteManager.createAudioState(manager, true, true)
                        } else {
                            AudioRouteManager.rememberAudioState(manager)
                            manager.mode = AudioManager.MODE_IN_COMMUNICATION
                            val selected = AudioRouteManager.setAudioDevice(manager, targetRoute, true)
                            val focusGranted = AudioRouteManager.requestFocus(manager)
                            AudioRouteManager.focusGranted = focusGranted
                            AudioRouteManager.createAudioState(manager, focusGranted && selected, selected)
                        }
                    }
                result.success(state.toMap())
            }

            "release" -> {
                // Unlocks the route and cancels any delayed stop before stopping communication.
                // The returned state is read after the stop, while the lock is still held.
                val state =
                    synchronized(AudioRouteManager.lock) {
                        AudioRouteManager.routeLocked = false
                        AudioRouteManager.cancelDelayedStop()
                        AudioRouteManager.stopCommunication(activity.applicationContext)
                        AudioRouteManager.getAudioState(activity.applicationContext)
                    }
                result.success(state.toMap())
            }

            "claimOwnership" -> {
                // Claims the route without changing device, mode or focus: it only locks the route
                // and cancels a delayed stop.
                val state =
                    synchronized(AudioRouteManager.lock) {
                        AudioRouteManager.routeLocked = true
                        AudioRouteManager.cancelDelayedStop()
                        AudioRouteManager.getAudioState(activity.applicationContext)
                    }
                result.success(state.toMap())
            }

            "getState" -> {
                // Reads state without taking the lock, using the activity as context.
                result.success(AudioRouteManager.getAudioState(activity).toMap())
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Manages the active-call foreground service. `start` checks preconditions, registers a
     * pending start with a timeout and starts the service. `stop` tears down, and `getState` reads
     * the service's static fields.
     */
    private fun handleCallForegroundCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        when (call.method) {
            "start" -> {
                val video = call.argument<Boolean>("isVideo") == true
                val directCallId = call.argument<String>("directCallId")
                val audioGranted =
                    activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) ==
                        PackageManager.PERMISSION_GRANTED
                // The camera permission is required only for video calls; audio calls pass this
                // check whatever the camera permission.
                val cameraGranted =
                    !video || activity.checkSelfPermission(Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED
                // Being resumed is checked before permissions. A call that fails both is logged
                // and rejected as `activity_not_resumed`.
                if (!activity.resumed) {
                    PushTokenScheduler.logWarning(
                        "call_fgs.start_rejected",
                        "reason" to "activity_not_resumed",
                        "call_id" to directCallId,
                        "is_video" to video,
                    )
                    result.error("CALL_FGS_FOREGROUND_REQUIRED", null, null)
                    return
                }
                if (!audioGranted || !cameraGranted) {
                    PushTokenScheduler.logWarning(
                        "call_fgs.start_rejected",
                        "reason" to "permission_required",
                        "call_id" to directCallId,
                        "is_video" to video,
                    )
                    result.error("CALL_FGS_PERMISSION_REQUIRED", null, null)
                    return
                }
                // On the normal path the `Result` is owned by `CallFgsStartCallback`, which
                // answers later. The request id comes from a shared counter, so the timeout
                // runnable and the service intent both refer to this start only.
                val callback = CallFgsStartCallback(directCallId, video, result)
                val requestId = FenrerixActiveCallForegroundService.requestCounter.incrementAndGet()
                val timeout = StartTimeoutRunnable(requestId, activity)
                val pendingStart = PendingStart(requestId, timeout, callback)
                // The new pending start replaces the previous one under the service lock. Any
                // displaced start is dispatched with false after the lock is released.
                val previous =
                    synchronized(FenrerixActiveCallForegroundService.pendingStartLock) {
                        FenrerixActiveCallForegroundService.pendingStart.also {
                            FenrerixActiveCallForegroundService.pendingStart = pendingStart
                        }
                    }
                if (previous != null) {
                    NativeCallHelper.dispatchCallAction(previous, false)
                }
                // The timeout is posted before the service is started, so it runs even if the
                // start call returns at once. It fires after `CALL_FGS_START_TIMEOUT_MS`, 4500 ms.
                FenrerixActiveCallForegroundService.handler.postDelayed(
                    timeout,
                    CALL_FGS_START_TIMEOUT_MS.toLong(),
                )
                val intent =
                    Intent(activity, FenrerixActiveCallForegroundService::class.java)
                        .setAction("app.fenrerix.app.action.START_ACTIVE_CALL")
                        .putExtra("is_video", video)
                        .putExtra("request_id", requestId)
                // When normalization returns null, the call id extra is left off the intent.
                val normalizedCallId = CallTaskRemovedUtils.cleanLabel(directCallId)
                if (normalizedCallId != null) {
                    intent.putExtra("direct_call_id", normalizedCallId)
                }
                // On API 26+ the start goes through the compat foreground helper. A
                // `RuntimeException` from starting finishes the pending task for this request id
                // with false, clears the static flags and stops the service.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannelHelper.startForegroundCompat(activity, intent)
                    } else {
                        activity.startService(intent)
                    }
                } catch (e: RuntimeException) {
                    NativeCallHelper.finishActiveCallTask(requestId, false)
                    FenrerixActiveCallForegroundService.active = false
                    FenrerixActiveCallForegroundService.videoCall = false
                    FenrerixActiveCallForegroundService.directCallId = null
                    activity.applicationContext.stopService(
                        Intent(activity.applicationContext, FenrerixActiveCallForegroundService::class.java),
                    )
                }
            }

            "stop" -> {
                // Takes whatever active task exists and dispatches it with false, so a pending
                // start waiting on its callback is settled. It then clears the static state, stops
                // the service and always replies true.
                NativeCallHelper
                    .takeActiveCallTask(null)
                    ?.let {
                        NativeCallHelper.dispatchCallAction(it, false)
                    }
                FenrerixActiveCallForegroundService.active = false
                FenrerixActiveCallForegroundService.videoCall = false
                FenrerixActiveCallForegroundService.directCallId = null
                activity.stopService(Intent(activity, FenrerixActiveCallForegroundService::class.java))
                result.success(true)
            }

            "getState" -> {
                // Reports the service's static flags as they stand; nothing here checks that the
                // service process is still running.
                result.success(
                    mapOf(
                        "running" to FenrerixActiveCallForegroundService.active,
                        "isVideo" to FenrerixActiveCallForegroundService.videoCall,
                        "directCallId" to FenrerixActiveCallForegroundService.directCallId,
                    ),
                )
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Push runtime state and the HMS token flow. Most methods read or write SharedPreferences
     * files guarded by `NativeCallHelper` locks and reply with snapshots. Methods taking a
     * `provider` argument first pass it to `checkProviderMatch` with the `Result`, and return
     * without replying here when it reports a mismatch.
     */
    private fun handleHuaweiPushCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        when (call.method) {
            "retryPendingUpload" -> {
                val requestedProvider = call.argument<String>("provider")
                if (!PushProviderSupport.checkProviderMatch(requestedProvider, result)) return
                // The provider compiled into this build.
                val normalizedProvider = "huawei".trim().lowercase()
                var uploadQueued = false
                // With the provider fixed to `"huawei"`, the keys used are `flutter.huawei_token`
                // and `flutter.huawei_upload_pending`. The `flutter.` prefix is how these keys
                // appear in the `FlutterSharedPreferences` file.
                if (normalizedProvider == "huawei" || normalizedProvider == "fcm") {
                    val pushPreferences =
                        activity.getSharedPreferences(
                            "FlutterSharedPreferences",
                            Context.MODE_PRIVATE,
                        )
                    val storedToken =
                        pushPreferences
                            .getString("flutter.${normalizedProvider}_token", null)
                            .orEmpty()
                            .trim()
                    // An empty or missing stored token queues nothing and the reply is false.
                    // Otherwise the pending flag is written, a queue event is recorded, an upload
                    // is scheduled and the reply is true.
                    if (storedToken.isNotEmpty()) {
                        pushPreferences.edit()
                            .putBoolean("flutter.${normalizedProvider}_upload_pending", true)
                            .apply()
                        uploadQueued = true
                        if (normalizedProvider == "huawei") {
                            NativeCallHelper.recordHuaweiUploadQueued(activity, "flutter_retry")
                        }
                        PushTokenScheduler.scheduleTokenUpload(
                            activity.applicationContext,
                            normalizedProvider,
                        )
                    }
                }
                result.success(uploadQueued)
            }

            "getPushCapabilities" -> {
                // Probes provider state, records it, and reports it alongside fixed values for
                // this build. `huaweiMobileServicesAvailable` is true only when the availability
                // code is exactly 0.
                val state = PushProviderSupport.probeHuaweiState(activity)
                NativeCallHelper.recordHuaweiAvailability(activity, state)
                val apiAvailabilityCode = state.hmsAvailabilityCode
                result.success(
                    mapOf(
                        "compiledProvider" to "huawei",
                        "releaseChannel" to "huawei_android",
                        "providerConfigured" to state.providerConfigured,
                        "manufacturer" to state.manufacturer,
                        "brand" to state.brand,
                        "model" to state.model,
                        "googlePlayServicesCode" to -1,
                        "googlePlayServicesAvailable" to false,
                        "huaweiFamilyDevice" to state.huaweiFamilyDevice,
                        "hmsCoreInstalled" to state.hmsCoreInstalled,
                        "huaweiApiAvailabilityCode" to apiAvailabilityCode,
                        "huaweiMobileServicesAvailable" to (apiAvailabilityCode == 0),
                        "pushKitAvailable" to state.pushKitAvailable,
                        "appIdResolved" to state.appIdResolved,
                        "selectedProvider" to state.selectedProvider,
                        "selectionReason" to state.selectionReason,
                        "otherProviderDisabledReason" to "fcm_not_packaged_in_huawei_android",
                        "systemDisplay" to state.systemDisplay,
                        "androidRelease" to state.androidRelease,
                        "hmsProjectRef" to state.hmsProjectRef,
                        "agcRegion" to state.agcRegion,
                        "tokenRegion" to "not_exposed_by_hms_sdk",
                        "dataProcessingLocation" to "agc_console_not_exposed_by_hms_sdk",
                    ),
                )
            }

            "getToken" -> {
                // Gates the token request in order: provider match, device family, availability
                // code 0, Push Kit present, app id resolved, auto-init enabled, and no request
                // already in flight. Each failure replies with its own error code, and most
                // include the diagnostics map.
                val requestedProvider = call.argument<String>("provider")
                if (!PushProviderSupport.checkProviderMatch(requestedProvider, result)) return
                val androidContext = activity.applicationContext
                val state = PushProviderSupport.probeHuaweiState(androidContext)
                val apiAvailabilityCode = state.hmsAvailabilityCode
                NativeCallHelper.recordHuaweiAvailability(androidContext, state)
                if (!state.huaweiFamilyDevice) {
                    result.error(
                        "HMS_NOT_APPLICABLE",
                        "HMS is only available on Huawei/Honor devices.",
                        PushProviderSupport.toDiagnosticsMap(state),
                    )
                    return
                }
                if (apiAvailabilityCode != 0) {
                    result.error(
                        "HMS_UNAVAILABLE",
                        "Huawei Mobile Services is unavailable.",
                        PushProviderSupport.toDiagnosticsMap(state) +
                            mapOf(
                                "statusCode" to apiAvailabilityCode,
                                "errorCode" to apiAvailabilityCode,
                                "errorClass" to "HuaweiApiAvailability",
                            ),
                    )
                    return
                }
                if (!state.pushKitAvailable) {
                    result.error(
                        "HMS_PUSH_KIT_UNAVAILABLE",
                        "Huawei Push Kit is unavailable.",
                        PushProviderSupport.toDiagnosticsMap(state) +
                            mapOf("errorClass" to "HmsMessagingUnavailable"),
                    )
                    return
                }
                // A blank app id is recorded as a token error with source `explicit_getToken`
                // before the error reply.
                val appId = PushProviderSupport.readAppId(androidContext)
                if (appId.isBlank()) {
                    NativeCallHelper.recordHuaweiTokenError(
                        androidContext,
                        null,
                        null,
                        "AppIdUnresolved",
                        "explicit_getToken",
                        false,
                    )
                    result.error(
                        "HMS_APP_ID_UNRESOLVED",
                        "Huawei appId is not resolved.",
                        PushProviderSupport.toDiagnosticsMap(state) +
                            mapOf("errorClass" to "AppIdUnresolved"),
                    )
                    return
                }
                // Auto-init is switched on before the token request. If it does not report
                // enabled, the error carries only its error class.
                val autoInit = PushProviderSupport.setAutoInitEnabled(androidContext, true)
                if (!autoInit.enabled) {
                    result.error(
                        "HMS_AUTO_INIT_ERROR",
                        "Huawei Push auto-init could not be enabled.",
                        mapOf("errorClass" to autoInit.errorClass),
                    )
                    return
                }
                // The atomic flag acts as an in-flight guard. The first caller flips it from false
                // to true and continues; any later call while it is true gets
                // `HMS_TOKEN_REQUEST_IN_FLIGHT`.
                if (!PushProviderSupport.sdkInitialized.compareAndSet(false, true)) {
                    result.error(
                        "HMS_TOKEN_REQUEST_IN_FLIGHT",
                        "A Huawei token request is already running.",
                        mapOf("errorClass" to "TokenRequestInFlight"),
                    )
                    return
                }
                // The cached token is read from the `fenrerix_push` file, trimmed, and handed to both
                // the timeout task and the worker.
                val cachedToken =
                    androidContext
                        .getSharedPreferences("fenrerix_push", Context.MODE_PRIVATE)
                        .getString("huawei_push_token", null)
                        .orEmpty()
                        .trim()
                // The timeout task and the worker receive the same `settled` flag, handler and
                // `Result`, giving them one shared flag for the race between them.
                val settled = AtomicBoolean(false)
                val mainHandler = Handler(Looper.getMainLooper())
                val timeout =
                    DispatchTask(settled, androidContext, cachedToken, result, 2)
                // Marks the request as started and clears every earlier success, error, timeout
                // and callback marker, so a reader cannot mistake a previous request's outcome for
                // this one. The source label is 17 characters, so `take(40)` leaves it unchanged.
                androidContext
                    .getSharedPreferences(
                        "FlutterSharedPreferences",
                        Context.MODE_PRIVATE,
                    )
                    .edit()
                    .putString("flutter.huawei_token_request_state", "started")
                    .putString("flutter.huawei_token_callback_state", "not_waiting")
                    .putInt(
                        "flutter.huawei_token_request_started_at",
                        NativeCallHelper.currentEpochSeconds(),
                    )
                    .putBoolean("flutter.huawei_app_id_resolved", true)
                    .putString("flutter.huawei_token_request_source", "explicit_getToken".take(40))
                    .remove("flutter.huawei_token_request_success_at")
                    .remove("flutter.huawei_token_request_error_at")
                    .remove("flutter.huawei_token_waiting_callback_at")
                    .remove("flutter.huawei_token_callback_success_at")
                    .remove("flutter.huawei_token_callback_error_at")
                    .remove("flutter.huawei_token_callback_timeout_at")
                    .remove("flutter.huawei_token_callback_error_code")
                    .remove("flutter.huawei_token_callback_error_class")
                    .remove("flutter.huawei_token_callback_late")
                    .remove("flutter.huawei_configuration_mismatch")
                    .remove("flutter.huawei_token_request_status_code")
                    .remove("flutter.huawei_token_request_error_code")
                    .remove("flutter.huawei_token_request_error_class")
                    .apply()
                PushTokenScheduler.logInfo(
                    "hms.token_request.started",
                    "scope" to "HCM",
                    "appIdResolved" to true,
                    "source" to "explicit_getToken",
                )
                // The 15-second timeout is posted before the worker thread starts, so it is in
                // place even if the worker finishes at once.
                mainHandler.postDelayed(timeout, 15_000L)
                Thread(
                    MediaWorkerRunnable(
                        settled,
                        androidContext,
                        appId,
                        mainHandler,
                        timeout,
                        cachedToken,
                        result,
                    ),
                ).start()
            }

            "setAutoInitEnabled" -> {
                // Three paths. Enabling probes the provider and fails unless it selects
                // `"huawei"`. Disabling on a matching device updates the SDK. Disabling anywhere
                // else records the change and replies enabled false without touching the SDK. A
                // non-null error class from the SDK update becomes an error reply.
                val requestedProvider = call.argument<String>("provider")
                val enabled = call.argument<Boolean>("enabled") == true
                if (!PushProviderSupport.checkProviderMatch(requestedProvider, result)) return
                if (enabled || PushProviderSupport.isHuaweiDevice()) {
                    if (enabled) {
                        val state = PushProviderSupport.probeHuaweiState(activity)
                        NativeCallHelper.recordHuaweiAvailability(activity, state)
                        if (state.selectedProvider != "huawei") {
                            result.error(
                                "HMS_UNAVAILABLE",
                                "HMS Push is unavailable for this huawei_android build.",
                                PushProviderSupport.toDiagnosticsMap(state),
                            )
                            return
                        }
                    }
                    val autoInit = PushProviderSupport.setAutoInitEnabled(activity, enabled)
                    autoInit.errorClass?.let {
                        result.error(
                            "HMS_AUTO_INIT_ERROR",
                            "Huawei Push auto-init update failed.",
                            mapOf("errorClass" to it, "provider" to "huawei", "releaseChannel" to "huawei_android"),
                        )
                        return
                    }
                    result.success(
                        mapOf(
                            "enabled" to autoInit.enabled,
                            "provider" to "huawei",
                            "releaseChannel" to "huawei_android",
                        ),
                    )
                } else {
                    NativeCallHelper.recordHuaweiAutoInit(activity, null, false)
                    result.success(
                        mapOf(
                            "enabled" to false,
                            "provider" to "huawei",
                            "releaseChannel" to "huawei_android",
                        ),
                    )
                }
            }

            "setSocketConnected" -> {
                // The reply is the runtime snapshot returned after the socket flag is updated.
                result.success(
                    NativeCallHelper
                        .setSocketConnected(
                            activity,
                            call.argument<Boolean>("connected") == true,
                        ).toMap(),
                )
            }

            "setUserPresence" -> {
                // `user_presence` is stored true only when `online` is true and the socket,
                // process-foreground, resumed and visible flags are all true. For example, online
                // with the activity not visible stores false.
                val online = call.argument<Boolean>("online") == true
                val snapshot =
                    synchronized(NativeCallHelper.runtimeStateLock) {
                        val preferences =
                            activity.applicationContext.getSharedPreferences(
                                "fenrerix_native_push_runtime",
                                Context.MODE_PRIVATE,
                            )
                        val authenticated =
                            online &&
                                preferences.getBoolean(
                                    "socket_connected",
                                    false,
                                ) &&
                                preferences.getBoolean(
                                    "process_foreground",
                                    false,
                                ) &&
                                preferences.getBoolean(
                                    "activity_resumed",
                                    false,
                                ) &&
                                preferences.getBoolean(
                                    "activity_visible",
                                    false,
                                )
                        // `commit` writes synchronously inside the lock, so the snapshot read next
                        // already includes this value.
                        preferences
                            .edit()
                            .putBoolean("user_presence", authenticated)
                            .commit()
                        NativeCallHelper.readNativeRuntimeState(activity)
                    }
                result.success(snapshot.toMap())
            }

            "setConversationVisibility" -> {
                // The conversation id is stored only when visible, non-empty after trimming, and
                // with the process in the foreground and the activity resumed. Otherwise the
                // stored id is removed. For example, an id of `"  "` clears it.
                val visible = call.argument<Boolean>("visible") == true
                val conversationId =
                    call.argument<String>("conversationId").orEmpty().trim()
                val snapshot =
                    synchronized(NativeCallHelper.runtimeStateLock) {
                        val preferences =
                            activity.applicationContext.getSharedPreferences(
                                "fenrerix_native_push_runtime",
                                Context.MODE_PRIVATE,
                            )
                        val shouldStore =
                            visible &&
                                conversationId.isNotEmpty() &&
                                preferences.getBoolean(
                                    "process_foreground",
                                    false,
                                ) &&
                                preferences.getBoolean(
                                    "activity_resumed",
                                    false,
                                )
                        preferences
                            .edit()
                            .putBoolean("conversation_visible", shouldStore)
                            .also { editor ->
                                if (shouldStore) {
                                    editor.putString(
                                        "current_conversation_id",
                                        conversationId,
                                    )
                                } else {
                                    editor.remove("current_conversation_id")
                                }
                            }.commit()
                        NativeCallHelper.readNativeRuntimeState(activity)
                    }
                result.success(snapshot.toMap())
            }

            "getPushRuntimeState" -> {
                // Reads the snapshot under the same lock the setters use, so it never sees a
                // half-applied update.
                val snapshot =
                    synchronized(NativeCallHelper.runtimeStateLock) {
                        NativeCallHelper.readNativeRuntimeState(activity)
                    }
                result.success(snapshot.toMap())
            }

            "releaseLaunchNotification" -> {
                // Release succeeds only when the trimmed id is non-empty, a tap was sent, and the
                // id equals the pending one; both fields are cleared only then. A mismatched id
                // replies false and leaves them as they were.
                val actionId = call.argument<String>("actionId")?.trim().orEmpty()
                val released =
                    actionId.isNotEmpty() &&
                        activity.notificationTapSent &&
                        actionId == activity.pendingNotificationActionId
                if (released) {
                    // The released action leaves the queue, so it is not handed out again.
                    NativeCallHelper.removeNativeAction(activity, actionId)
                    activity.pendingNotificationActionId = null
                    activity.notificationTapSent = false
                }
                result.success(released)
            }

            "getLaunchNotification" -> {
                // The launch payload is consumed: read once, then cleared. A stored native action
                // is taken only when there is neither a payload nor a pending action id. Its id is
                // recorded with `notificationTapSent` so a later `releaseLaunchNotification` can
                // match it. The payload wins over the action, and with neither the reply is null.
                val pendingPayload = activity.pendingNotificationData
                activity.pendingNotificationData = null
                val pendingAction =
                    if (pendingPayload == null && activity.pendingNotificationActionId == null) {
                        NativeCallHelper.takePendingNativeAction(activity)
                    } else {
                        null
                    }
                val actionId =
                    pendingAction
                        ?.get("native_action_id")
                        ?.toString()
                        ?.trim()
                        .orEmpty()
                if (actionId.isNotEmpty()) {
                    activity.pendingNotificationActionId = actionId
                    activity.notificationTapSent = true
                }
                result.success(
                    if (pendingPayload != null) {
                        pendingPayload
                    } else {
                        pendingAction
                    },
                )
            }

            "cancelConversationNotifications" -> {
                // A blank room id skips all cancellation, but the call is still answered with
                // null.
                val roomId = call.argument<String>("roomId") ?: ""
                val normalizedRoomId = roomId.trim()
                if (normalizedRoomId.isNotEmpty()) {
                    val eventIds =
                        synchronized(NativeCallHelper.chatNotificationLock) {
                            val preferences =
                                activity.getSharedPreferences(
                                    "fenrerix_huawei_chat_notifications",
                                    Context.MODE_PRIVATE,
                                )
                            val roomKey =
                                "room_" +
                                    MessageDigest
                                        .getInstance("SHA-256")
                                        .digest(normalizedRoomId.toByteArray())
                                        .joinToString("") { byte -> "%02x".format(byte.toInt() and 0xff) }
                            val storedIds =
                                (preferences.getStringSet(roomKey, emptySet()) ?: emptySet()).toSet()
                            preferences.edit().remove(roomKey).commit()
                            storedIds
                        }
                    // Each event is cancelled through `scheduleNotificationCancel` after the lock
                    // is released.
                    for (eventId in eventIds) {
                        NativeCallHelper.scheduleNotificationCancel(activity, eventId)
                    }
                    val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // The room notification is also cancelled under the `String.hashCode` of the
                    // trimmed room id.
                    manager.cancel(normalizedRoomId.hashCode())
                    // The room notification may also have been posted under an id taken from the
                    // first four bytes of the room id's SHA-256 digest.
                    val roomDigest =
                        MessageDigest.getInstance("SHA-256").digest(normalizedRoomId.toByteArray())
                    // The first four digest bytes are read as a signed Int, masked to an unsigned
                    // value, and reduced modulo 2147483647, giving a non-negative Int. For
                    // example, bytes `FF FF FF FF` read as -1, mask to 4294967295, and reduce to
                    // 1.
                    manager.cancel(
                        ((ByteBuffer.wrap(roomDigest, 0, 4).int.toLong() and 0xffffffffL) % 2147483647L).toInt(),
                    )
                }
                result.success(null)
            }

            "suppressNotificationEvent" -> {
                // The event id is not validated; a missing id is passed on as an empty string.
                val eventId = call.argument<String>("eventId").orEmpty()
                NativeCallHelper.scheduleNotificationCancel(activity, eventId)
                result.success(null)
            }

            "suppressIncomingCall" -> {
                // When a stored call state matches the id, its presentation is stopped directly.
                // Otherwise the generic suppression runs, and for a non-blank id a cancel is also
                // scheduled for the `call:<id>:incoming` notification. The reply is always null.
                val callId = call.argument<String>("callId").orEmpty()
                var stopped = false
                if (!callId.isBlank()) {
                    val applicationContext = activity.applicationContext
                    val callState =
                        synchronized(IncomingCallNotifier.stateLock) {
                            val preferences =
                                applicationContext.applicationContext.getSharedPreferences(
                                    "fenrerix_native_call_state_v1",
                                    Context.MODE_PRIVATE,
                                )
                            // The lookup runs under the notifier's state lock against the
                            // call-state preferences file, passing the same id for both lookup
                            // arguments.
                            IncomingCallNotifier.findCallStateInPrefs(preferences, callId, callId)
                        }
                    if (callState != null) {
                        NativeCallHandler.stopPresentation(
                            applicationContext,
                            callState.callId,
                            callState.toEventMap(),
                        )
                        stopped = true
                    }
                }
                if (!stopped) {
                    NativeCallHelper.suppressCallNotification(activity, callId)
                }
                if (!callId.isBlank() && !stopped) {
                    NativeCallHelper.scheduleNotificationCancel(activity, "call:$callId:incoming")
                }
                result.success(null)
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * `CALL_FGS_START_TIMEOUT_MS` is the delay before the call foreground-service start timeout
     * runs: 4500 ms from posting.
     */
    companion object {
        private const val CALL_FGS_START_TIMEOUT_MS = 4_500
    }
}

// NativeCallHelper members under the names this handler uses.
private val NativeCallHelper.runtimeStateLock get() = NativeCallHelper.runtimeLock

// The chat-notification ids are written under runtimeLock (FenrerixHuaweiMessagingService), so
// they are read and removed under the same lock.
private val NativeCallHelper.chatNotificationLock get() = NativeCallHelper.runtimeLock

private fun NativeCallHelper.recordHuaweiAvailability(context: Context, state: CapabilitySnapshot) =
    NativeCallHelper.recordPushSelection(context, state)

private fun NativeCallHelper.dispatchCallAction(pending: PendingStart, result: Boolean) =
    NativeCallHelper.finishPendingStart(pending, result)

private fun NativeCallHelper.takeActiveCallTask(requestId: Long?) = NativeCallHelper.takePendingStart(requestId)

private fun NativeCallHelper.finishActiveCallTask(requestId: Long, result: Boolean) =
    NativeCallHelper.completePendingStart(requestId, result)
