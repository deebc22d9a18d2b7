/*
 * Answers Flutter method-channel calls in one of two modes fixed at construction: mode 0 serves
 * call-related host requests, and any other mode serves only "renderMedia". Every host request
 * must carry contractVersion 1 before it is dispatched. Call actions are delegated to ActionStore,
 * NativeCallHandler, CallActionHandler and CallEventStreamHandler, and their outcomes are mapped
 * to simple replies. Rendering clips, retimes and optionally reshapes or overlays one media file
 * with a media3 Transformer. It replies later from the export listener, and an AtomicBoolean makes
 * sure the Flutter result is answered only once.
 */
package app.fenrerix.nativecall

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.effect.BitmapOverlay
import androidx.media3.effect.OverlayEffect
import androidx.media3.effect.Presentation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import app.camera.NotificationChannelHelper
import com.google.common.collect.ImmutableList
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * mode is read on every call and never changes, so one instance answers either host calls or media
 * calls, never both.
 */
class NativeCallAndMediaRenderHandler(
  private val context: Context,
  private val mode: Int
) : MethodChannel.MethodCallHandler {

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    // Only 0 selects host calls; every other value, negative ones included, goes to the media
    // path.
    when (mode) {
      0 -> handleHostCall(call, result)
      else -> handleMediaCall(call, result)
    }
  }

  private fun handleHostCall(call: MethodCall, result: MethodChannel.Result) {
    // Any Number is truncated to an Int, so 1.0 sent from Dart passes; a missing argument gives
    // null and is rejected.
    if (call.argument<Number>("contractVersion")?.toInt() != 1) {
      result.error("NATIVE_CALL_CONTRACT_MISMATCH", "contractVersion=1 required", null)
      return
    }
    when (call.method) {
      "getOwnerTestCallDiagnosticHistory" -> result.success(
        mapOf(
          "contractVersion" to 1,
          "ownerTestEnabled" to false,
          "versionName" to "1.0.35",
          "versionCode" to 123,
          "releaseChannel" to "huawei_android",
          "pushProvider" to "huawei",
          "events" to emptyList<Map<String, Any?>>()
        )
      )

      "clearOwnerTestCallDiagnosticHistory" -> {
        // The preferences file and key names must match the ones the trace events are written
        // under, or this clears nothing.
        val storage = context.applicationContext.getSharedPreferences(
          "fenrerix_owner_call_trace_v1",
          Context.MODE_PRIVATE
        )
        // Holding ActionStore.lock keeps the removal from interleaving with other code that edits
        // under the same lock.
        synchronized(ActionStore.lock) {
          // commit() writes synchronously, so success is sent only after the write attempt
          // finishes; its boolean result is not checked.
          storage.edit()
            .remove("pending_events")
            .remove("hms_callback_checkpoints")
            .commit()
        }
        result.success(true)
      }

      "getPushDiagnosticStatus" -> {
        NotificationChannels.createChannels(context)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE)
          as NotificationManager
        // Notification channels exist only from API 26. Below that, channel is null and
        // channelExists is still reported true.
        val channel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          NotificationChannelHelper.findIncomingCallChannel(
            manager
          )
        } else {
          null
        }
        // canUseFullScreenIntent is only asked on API 34 and later; earlier versions are reported
        // eligible.
        val fullScreenEligible = Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
          manager.canUseFullScreenIntent()
        // With no channel, importance and vibration are null, and channelBlocked is false because
        // null never equals IMPORTANCE_NONE.
        result.success(
          mapOf(
            "contractVersion" to 1,
            "owner" to "NativeIncomingCallCoordinator",
            "channelId" to "fenrerix_incoming_calls_v10",
            "channelExists" to (
              Build.VERSION.SDK_INT < Build.VERSION_CODES.O || channel != null
              ),
            "channelImportance" to channel?.importance,
            "channelSound" to (channel?.sound != null),
            "channelVibration" to channel?.shouldVibrate(),
            "channelBlocked" to (
              channel?.importance == NotificationManager.IMPORTANCE_NONE
              ),
            "notificationsEnabled" to
              NotificationManagerCompat.from(context).areNotificationsEnabled(),
            "fullScreenEligible" to fullScreenEligible,
            "callPushSignatureAlgorithm" to "ECDSA_P256_SHA256_DER",
            "callPushSignatureRequired" to true,
            "callPushSignatureKeyId" to CallPushSignatureVerifier.verificationKey?.first,
            "callPushPublicKeySha256" to
              if (CallPushSignatureVerifier.verificationKey != null) {
                "ff9d3c6a6b6612db8f2e87ebf297255d31a174a7fc645a1bd8e3f5d4c1ee2086"
              } else {
                // The key id and the fixed fingerprint string are reported only while a
                // verification key is loaded; otherwise both are null.
                null
              },
            "currentCall" to
              ActionStore.getActiveCall(context)?.toPayloadMap()
          )
        )
      }

      "openCallNotificationSettings" -> {
        // runCatching turns any launch failure, such as no activity handling the intent, into a
        // false reply instead of an error.
        val opened = runCatching {
          context.startActivity(
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              // On API 26 and later this opens the incoming-call channel's own page.
              // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context.
              Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                .putExtra(
                  Settings.EXTRA_CHANNEL_ID,
                  "fenrerix_incoming_calls_v10"
                )
            } else {
              Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            }).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          )
        }.isSuccess
        result.success(opened)
      }

      "getCurrentNativeCall" -> {
        // The reply is null when no active call is stored.
        val payload = ActionStore.getActiveCall(context)?.toPayloadMap()
        result.success(payload)
      }

      "presentIncomingCall" -> {
        // Arguments that are not a map, or that fail the checks in toPayloadOrNull, get an error
        // reply rather than false.
        val payload = toPayloadOrNull(call.arguments as? Map<*, *>)
        if (payload == null) {
          result.error("NATIVE_CALL_PAYLOAD_INVALID", "call map required", null)
          return
        }
        // Only notificationDisplayed is returned to Dart, and payloads arriving on this path are
        // tagged with token provider "websocket".
        result.success(
          NativeCallHandler.handleIncomingCall(
            context = context,
            payload = payload,
            tokenProvider = "websocket"
          ).notificationDisplayed
        )
      }

      "answerCall" -> {
        // A fresh claim and a repeated claim both count as success, so a retried answer still
        // returns true; any other outcome returns false.
        val accepted = setOf(ClaimOutcome.ACQUIRED, ClaimOutcome.IDEMPOTENT)
        // A missing id becomes an empty string after trimming and is still passed on; the outcome
        // alone decides the reply.
        val callEventId = call.argument<String>("callEventId")
          ?.trim()
          .orEmpty()
        result.success(
          accepted.contains(
            CallActionHandler.handleAction(
              context = context,
              callEventId = callEventId,
              action = "answer"
            )
          )
        )
      }

      "declineCall" -> {
        val accepted = setOf(ClaimOutcome.ACQUIRED, ClaimOutcome.IDEMPOTENT)
        val callEventId = call.argument<String>("callEventId")
          ?.trim()
          .orEmpty()
        result.success(
          accepted.contains(NativeCallHandler.declineCall(context, callEventId))
        )
      }

      "endCall" -> {
        val callEventId = call.argument<String>("callEventId")
          ?.trim()
          .orEmpty()
        val app = context.applicationContext
        // This snapshot is read before the update, so stopPresentation receives the call id and
        // event map as they were before ENDED.
        val current = ActionStore.getCallStateByIdentifier(app, callEventId)
        // && short-circuits, so an unknown id never reaches the update. changed is true only when
        // a state exists and the update reports true.
        val changed = current != null &&
          ActionStore.updateCallStatusByIdentifier(
            app,
            callEventId,
            CallState.ENDED
          )
        if (changed) {
          NativeCallHandler.stopPresentation(
            app,
            current.callId,
            current.toEventMap()
          )
          // The state is read again so listeners get the updated record rather than the earlier
          // snapshot.
          CallEventStreamHandler.sendEvent(
            ActionStore.getCallStateByIdentifier(app, callEventId),
            "ended"
          )
        }
        result.success(changed)
      }

      else -> result.notImplemented()
    }
  }

  /**
   * Rejects a null or empty map, one with a "call" key, or one with any non-String key.
   * contractVersion and null values are dropped. Strings, numbers and booleans are stringified, so
   * {"callId":"a","ttl":30,"video":true} becomes callId=a, ttl=30, video=true. Insertion order is
   * kept.
   */
  private fun toPayloadOrNull(map: Map<*, *>?): LinkedHashMap<String, String>? {
    if (map == null || map.containsKey("call") || map.isEmpty()) return null
    if (map.keys.any { it !is String }) return null
    val payload = linkedMapOf<String, String>()
    @Suppress("UNCHECKED_CAST")
    map as Map<String, Any?>
    map.forEach { (key, value) ->
      if (key != "contractVersion" && value != null) {
        // forEach is inline, so this return exits toPayloadOrNull itself, and one list or map
        // value discards the whole payload.
        if (value !is String && value !is Number && value !is Boolean) return null
        payload[key] = value.toString()
      }
    }
    return payload
  }

  /**
   * Validation failures are answered at once. Otherwise the reply comes later from the export
   * listener, or at once if the export cannot start.
   */
  private fun handleMediaCall(call: MethodCall, result: MethodChannel.Result) {
    if (call.method != "renderMedia") {
      result.notImplemented()
      return
    }
    val applicationContext = context.applicationContext
    val sourcePath = call.argument<String>("sourcePath").orEmpty()
    val outputPath = call.argument<String>("outputPath").orEmpty()
    val overlayPath = call.argument<String>("overlayPath").orEmpty()
    val kind = call.argument<String>("kind").orEmpty()
    // A negative start is clamped to 0. A missing end becomes 0 and then fails the range check, so
    // endMs is required in practice.
    val startMs = call.argument<Number>("startMs")?.toLong()?.coerceAtLeast(0L) ?: 0L
    val endMs = call.argument<Number>("endMs")?.toLong() ?: 0L
    // A missing speed means 1, and values are clamped, so 3 becomes 2 and 0.1 becomes 0.5.
    val speed = (call.argument<Number>("speed")?.toFloat() ?: 1f).coerceIn(0.5f, 2f)
    val fit = call.argument<String>("fit").orEmpty()
    if (kind != "video" && kind != "audio") {
      result.error("INVALID_MEDIA_KIND", "Unsupported media kind.", null)
      return
    }
    // For example, start 5000 with end 5000 is rejected; since start is at least 0, end must be
    // positive.
    if (endMs <= startMs) {
      result.error("INVALID_TRIM_RANGE", "Invalid media trim range.", null)
      return
    }
    // Canonical paths resolve ".." and symlinks before the prefix check, so a path like cache/../x
    // is compared by where it really points.
    val source = runCatching { File(sourcePath).canonicalFile }.getOrNull()
    val output = runCatching { File(outputPath).canonicalFile }.getOrNull()
    val cache = runCatching { applicationContext.cacheDir.canonicalFile }.getOrNull()
    // The source must be an existing, non-empty regular file.
    if (source?.isFile != true || source.length() <= 0L) {
      result.error("SOURCE_MISSING", "Selected media is unavailable.", null)
      return
    }
    // The appended separator requires a path strictly inside the cache dir: /data/cache2/out.mp4
    // fails against /data/cache, and so does the cache dir itself.
    if (output == null || cache == null || !output.path.startsWith(cache.path + File.separator)) {
      result.error("INVALID_OUTPUT", "Media output path is invalid.", null)
      return
    }
    // Creating the parent dirs and removing a stale file lets the export write a fresh output; the
    // results of both calls are not checked.
    output.parentFile?.mkdirs()
    if (output.exists()) {
      output.delete()
    }

    // This is kept so the decoded bitmap can be recycled when the export ends, on whichever path
    // ends it.
    var retainedOverlay: Bitmap? = null
    val effects = mutableListOf<Effect>()
    // Effects apply only to video; for audio, fit and overlayPath are ignored.
    if (kind == "video") {
      // Any fit value other than "fit" or "crop" adds no Presentation effect. Both shape the frame
      // to the portrait 9:16 story frame (720x1280, as in exportStoryVideo); media3 takes only a
      // positive ratio.
      when (fit) {
        "fit" -> effects += Presentation.createForAspectRatio(9f / 16f, Presentation.LAYOUT_SCALE_TO_FIT)
        "crop" -> effects += Presentation.createForAspectRatio(9f / 16f, Presentation.LAYOUT_SCALE_TO_FIT_WITH_CROP)
      }
      if (overlayPath.isNotBlank()) {
        val overlayFile = runCatching { File(overlayPath).canonicalFile }.getOrNull()
        if (overlayFile?.isFile != true || overlayFile.length() <= 0L) {
          result.error("OVERLAY_MISSING", "Media overlay is unavailable.", null)
          return
        }
        // decodeFile gives null for data it cannot decode, and that case is reported apart from a
        // missing file.
        val overlay = BitmapFactory.decodeFile(overlayFile.path)
        if (overlay == null) {
          result.error("OVERLAY_INVALID", "Media overlay is invalid.", null)
          return
        }
        retainedOverlay = overlay
        // A static overlay draws the same bitmap on every frame. It is added after any
        // Presentation, so it lands on the reshaped frame.
        val overlayEffect = BitmapOverlay.createStaticBitmapOverlay(overlay)
        effects += OverlayEffect(ImmutableList.of(overlayEffect))
      }
    }

    // Clip positions are in source time. Speed applies after clipping, so a 10000 ms clip at speed
    // 2 gives about 5000 ms of output.
    val clippingBuilder = MediaItem.ClippingConfiguration.Builder()
      .setStartPositionMs(startMs)
      .setEndPositionMs(endMs)

    val editedMediaItem = EditedMediaItem.Builder(
      MediaItem.Builder()
        .setUri(Uri.fromFile(source))
        .setClippingConfiguration(clippingBuilder.build())
        .build()
    ).apply {
      // The audio kind drops the video track, leaving only the AAC audio set below.
      setRemoveVideo(kind == "audio")
      setEffects(Effects(emptyList(), effects))
      // At speed 1 no speed provider is set at all.
      if (speed != 1f) setSpeed(ConstantSpeedProvider(speed))
    }.build()
    // The first of completion, error or start failure flips this flag. Later callbacks return
    // early, so the result is answered once and the bitmap recycled once.
    val completed = AtomicBoolean(false)
    val transformerListener = object : Transformer.Listener {
      override fun onCompleted(composition: Composition, exportResult: ExportResult) {
        if (!completed.compareAndSet(false, true)) return
        retainedOverlay?.recycle()
        result.success(output.path)
      }

      override fun onError(
        composition: Composition,
        exportResult: ExportResult?,
        exportException: ExportException
      ) {
        if (!completed.compareAndSet(false, true)) return
        retainedOverlay?.recycle()
        // Partial output is deleted, and exception details are not forwarded to Dart.
        runCatching { output.delete() }
        result.error("MEDIA_EXPORT_FAILED", "Media export failed.", null)
      }
    }
    try {
      val transformerBuilder = Transformer.Builder(applicationContext)
      transformerBuilder.setAudioMimeType(MimeTypes.AUDIO_AAC).addListener(transformerListener)
      if (kind == "video") {
        // H.264 is requested only for video, while AAC is set for both kinds.
        transformerBuilder.setVideoMimeType(MimeTypes.VIDEO_H264)
      }
      transformerBuilder.build().start(editedMediaItem, output.path)
    } catch (_: Throwable) {
      // The flag is checked here too, because a listener callback may already have answered.
      if (!completed.compareAndSet(false, true)) return
      retainedOverlay?.recycle()
      runCatching { output.delete() }
      result.error("MEDIA_EXPORT_START_FAILED", "Media export could not start.", null)
    }
  }
}
