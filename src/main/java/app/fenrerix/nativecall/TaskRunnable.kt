/*
 * Packs three untyped payload slots and an integer selector into one Runnable, so callers can hand
 * many kinds of work to executors and handlers without defining a class for each. run() picks the
 * branch for taskId, casts the payloads to the types that branch expects, and performs the action.
 * The branches cover push-token fetching and storing, two authenticated JSON POSTs that report
 * their outcome to a callback, camera surface and encoder session steps, audio stream setup and
 * teardown, media-period queue updates, and renderer forwarding. Instances share no state with
 * each other. Each branch depends on its caller passing the payloads in the order its casts read
 * them; a mismatch only shows up as a ClassCastException when the task runs.
 */
package app.fenrerix.nativecall

import app.camera.EdgeBinder
import app.camera.ReceiptCallback
import app.camera.ValueMapper
import app.tokenstore.SecureTokenStore
import analytics.AnalyticsBridge
import analytics.DeferredTask
import analytics.PlayerController
import android.app.job.JobParameters
import android.content.Context
import android.graphics.Bitmap
import android.media.AudioTrack
import android.os.Build
import android.os.Handler
import android.os.PowerManager
import android.util.Log
import androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk
import androidx.lifecycle.Observer
import app.fenrerix.app.FenrerixCallTaskRemovedJobService
import audio.AudioSinkListener
import audio.ConfigBuilder
import audiocompat.AudioRecordCompat
import audiosink.AudioOutput
import audiosource.AudioSource
import audiosource.BufferedAudioStream
import audiosource.RecordingCallback
import cameracore.CameraEntry
import cameracore.ResultRelay
import cameracore.StateObserver
import cameracore.SurfaceUpdateRegistry
import cameracore.TimebaseKind
import com.google.common.collect.ImmutableList
import com.huawei.hms.aaid.HmsInstanceId
import common.TargetHolder
import concurrency.FutureFactory
import concurrency.SerialExecutor
import config.DefaultConfigResolver
import config.MimeResolver
import core.CameraLog
import core.ColorRange
import core.EnumOrdinals
import core.VideoSurfaceRequest
import encoder.CallbackTask
import encoder.CodecEncoder
import encoder.DataSpaceSpec
import encoder.EncoderCallback
import encoder.EncoderCallbackRelay
import encoder.EncoderError
import encoder.EncoderSettings
import encoder.NotifyTask
import encoder.ObservableState
import encoder.SurfaceInput
import futures.FutureCompleter
import futureutil.FutureUtils
import futureutil.ReadyFuture
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.HttpsURLConnection
import com.google.common.util.concurrent.ListenableFuture
import media.MediaEvent
import media.PeriodInfo
import media.TrackFormat
import mediasource.MediaPeriodKey
import org.json.JSONObject
import org.webrtc.EglRenderer
import org.webrtc.VideoFileRenderer
import org.webrtc.VideoFrame
import playback.PeriodQueueTracker
import processing.OutputSurface
import processing.SurfaceProcessor
import processing.dual.DualSurfaceProcessor
import provider.ProviderRegistry
import recorder.AudioStreamCallback
import recorder.EncoderSession
import recorder.MediaSettings
import recorder.SessionFutureStep
import recorder.SurfaceRequestHandler
import recorder.SurfaceUpdateListener
import app.camera.quality.VideoRecorder
import renderer.EventQueue
import renderer.FormatEvent
import renderer.StreamRenderer
import resolve.ProfileConfigResolver
import session.ArtworkCallback
import session.SessionHandler
import session.SessionRecord
import session.SessionState
import settings.SettingsListener
import settings.SettingsStore
import settings.SettingsTask
import statenames.StateNames
import steps.EncoderConfigureStep
import tasks.TaskCallback
import util.Checks
import util.ValueSupplier
import androidx.camera.video.internal.compat.quirk.DeviceQuirks
import io.flutter.plugin.common.MethodChannel

// Runnable that runs one of several deferred tasks, picked by [taskId];
// payload0..payload2 hold the arguments of that task.
class TaskRunnable(
  @JvmField val payload0: Any?,
  @JvmField val payload1: Any?,
  @JvmField val payload2: Any?,
  @JvmField val taskId: Int,
) : Runnable {
  /**
   * Selects branch 8, which initialises the SurfaceProcessor's GL renderer with the given range
   * and settles the completer.
   */
  constructor(processor: SurfaceProcessor, range: ColorRange, completer: FutureCompleter) : this(
    processor, range, completer, 8,
  ) {
    val map: Map<*, *> = Collections.EMPTY_MAP
  }

  /**
   * Selects branch 11, which does the same GL initialisation for a DualSurfaceProcessor.
   */
  constructor(processor: DualSurfaceProcessor, range: ColorRange, completer: FutureCompleter) : this(
    processor, range, completer, 11,
  ) {
    val map: Map<*, *> = Collections.EMPTY_MAP
  }

  /**
   * The code argument is dropped here; only message and cause reach branch 21, which wraps them in
   * an EncoderError for the callback.
   */
  constructor(callback: EncoderCallback, code: Int, message: String?, cause: Throwable?) : this(
    callback, message, cause, 21,
  )

  /**
   * Any taskId that no branch names, whether negative or above 28, falls to the last branch, which
   * reads the payloads as renderer, event queue and event.
   */
  override fun run() {
    when (taskId) {
      0 -> NativeCallHelper.finishDispatch(
        payload0 as AtomicBoolean, payload1 as () -> Unit, payload2 as PowerManager.WakeLock,
      )

      1 -> {
        val service = payload0 as FenrerixCallTaskRemovedJobService
        val execution = payload1 as JobExecution
        val params = payload2 as JobParameters
        // A failure while draining the queue is turned into RETRY, so an exception leads to a
        // rescheduled job rather than one that looks finished.
        val completionAction =
          runCatching { NativeCallHelper.drainTaskRemovedQueue(service.applicationContext) }
            .getOrElse { CompletionAction.RETRY }
        // The two-argument remove deletes the entry only if jobId still maps to this same
        // execution, so a newer execution under the same id is left alone, and a cancelled run
        // never calls jobFinished.
        if (!execution.cancelled.get() && service.pendingJobs.remove(params.jobId, execution)) {
          // The boolean asks the scheduler to reschedule: for example, if the drain throws,
          // completionAction is RETRY and jobFinished(params, true) is called.
          service.jobFinished(params, completionAction == CompletionAction.RETRY)
        }
      }

      2 -> {
        val context = payload0 as Context
        val fetchTask = payload1 as ReceiverResultFinisher
        val appId = payload2 as String
        try {
          // Any failure from getToken becomes null, which is then handled like an empty token, so
          // nothing is stored.
          val token = runCatching { HmsInstanceId.getInstance(context).getToken(appId, "HCM") }.getOrNull()
          // Surrounding whitespace is stripped before the length check, so " abc " is stored as
          // "abc".
          val trimmed = (token ?: "").trim()
          if (trimmed.length > 0) {
            val stored = trimmed.trim()
            if (stored.length != 0) {
              // The token is written to the private "fenrerix_push" preferences and is also handed
              // to PushTokenStore on the next step.
              context.getSharedPreferences("fenrerix_push", Context.MODE_PRIVATE).edit().putString("huawei_push_token", stored)
                .apply()
            }
            PushTokenStore.storeToken(context, trimmed)
          }
        } finally {
          // The finally makes sure the waiting fetch is finished even if storing the token throws.
          fetchTask.finish()
        }
      }

      3 -> {
        val token = payload0 as String
        val context = payload1 as Context
        val result = payload2 as MethodChannel.Result
        // The MethodChannel gets exactly one reply: success with the stored token, or the
        // HMS_TOKEN_BLANK error with an errorClass detail map.
        if (token.length > 0) {
          PushTokenStore.storeToken(context, token)
          result.success(token)
        } else {
          result.error(
            "HMS_TOKEN_BLANK", "Huawei returned a blank token.",
            mapOf("errorClass" to "BlankToken"),
          )
        }
      }

      4 -> {
        val body = payload0 as JSONObject
        val callback = payload1 as ResultCallback
        val context = payload2 as Context
        // This null-status response is delivered only when a Throwable that is not an Exception
        // escapes the request below.
        val failure = NativeHttpResponse(null, "")
        var connection: HttpsURLConnection? = null
        val result = try {
          // A missing token and a failed lookup both become an empty string, which takes the local
          // 401 path without any network call.
          val token = runCatching { SecureTokenStore.getAccessToken(context) }.getOrNull() ?: ""
          NativeCallHelper.logTrace(
            "stage" to "HTTP_DISPATCH",
            "access_token_present" to !token.isBlank(),
            "http_attempted" to !token.isBlank(),
          )
          // The 401 here and the 400 below are made locally; the server is never contacted in
          // these cases.
          if (token.isBlank()) {
            NativeHttpResponse(401, "")
          } else {
            val bytes = body.toString().toByteArray(Charsets.UTF_8)
            // The limit counts UTF-8 bytes, not characters: 1000 three-byte characters encode to
            // 3000 bytes and get the local 400.
            if (bytes.size > 2048) {
              NativeHttpResponse(400, "")
            } else {
              val https = URL("https://backend.example/api/chat/calls/notification-action")
                .openConnection() as HttpsURLConnection
              connection = https
              https.requestMethod = "POST"
              https.connectTimeout = 8000
              https.readTimeout = 8000
              https.doOutput = true
              https.setRequestProperty("Authorization", "Bearer " + token)
              https.setRequestProperty("Content-Type", "application/json; charset=utf-8")
              // Fixed-length streaming announces exactly bytes.size, so the single write below
              // must send that many bytes, which it does.
              https.setFixedLengthStreamingMode(bytes.size)
              https.outputStream.use { it.write(bytes) }
              // Reading responseCode completes the request and blocks until the status line
              // arrives or the 8000 ms read timeout expires.
              val responseCode = https.responseCode
              NativeCallHelper.logTrace(
                "stage" to "SERVER_ENDPOINT_REACHED",
                "server_endpoint_reached" to true,
                "http_status_class" to responseCode / 100,
              )
              // A non-2xx response is read from errorStream, which can be null when there is no
              // body; that case gives an empty body below.
              val stream = if (200 <= responseCode && responseCode < 300) {
                https.inputStream
              } else {
                https.errorStream
              }
              val responseBody = if (stream == null) {
                null
              } else {
                BufferedReader(InputStreamReader(stream, Charsets.UTF_8), 8192).use { reader ->
                  val builder = StringBuilder()
                  val chunk = CharArray(1024)
                  // Reads at most a little over 16 KiB of the response.
                  while (builder.length <= 16384) {
                    // The length is checked before each read, so the last read can add up to 1024
                    // more characters past the 16384 threshold.
                    val read = reader.read(chunk)
                    if (read < 0) {
                      break
                    }
                    builder.append(chunk, 0, read)
                  }
                  // The body is trimmed before it is placed in the response.
                  builder.trim().toString()
                }
              }
              NativeHttpResponse(responseCode, responseBody ?: "")
            }
          }
        } catch (e: Exception) {
          // Any Exception, such as a connect failure, timeout or I/O error, is traced as not
          // reached and becomes a null-status response that still goes through the normal callback
          // below.
          val entries = arrayOf<Pair<String, Any>>(
            "stage" to "SERVER_ENDPOINT_REACHED",
            "server_endpoint_reached" to false,
          )
          // The log call is wrapped in runCatching, so a failure while formatting the trace cannot
          // stop the callback from running.
          runCatching { Log.i("CallActionTrace", entries.joinToString(" ") { ValueMapper(9).invoke(it) as CharSequence }) }
          NativeHttpResponse(null, "")
        } catch (e: Throwable) {
          // For non-Exception Throwables the connection is still closed and the callback still
          // gets a response before the throwable is rethrown, so each path delivers exactly one
          // result.
          connection?.disconnect()
          callback.invoke(failure)
          throw e
        }
        // connection stays null when no request was opened, such as on the 401 and 400 paths.
        connection?.disconnect()
        callback.invoke(result)
      }

      5 -> {
        val context = payload0 as Context
        val receipt = payload1 as JSONObject
        val callback = payload2 as ReceiptCallback
        var connection: HttpsURLConnection? = null
        // status is null when there is no token or any Exception occurs, and otherwise the HTTP
        // status code; the response body is never read.
        val status: Int? = try {
          context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
          val token = runCatching { SecureTokenStore.getAccessToken(context) }.getOrNull() ?: ""
          if (token.isBlank()) {
            null
          } else {
            val bytes = receipt.toString().toByteArray(Charsets.UTF_8)
            val https = URL("https://backend.example/api/auth/push-receipt")
              .openConnection() as HttpsURLConnection
            connection = https
            https.requestMethod = "POST"
            https.connectTimeout = 8000
            https.readTimeout = 8000
            https.doOutput = true
            https.setRequestProperty("Authorization", "Bearer " + token)
            https.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            https.setFixedLengthStreamingMode(bytes.size)
            https.outputStream.use { it.write(bytes) }
            https.responseCode
          }
        } catch (e: Exception) {
          null
        } catch (e: Throwable) {
          connection?.disconnect()
          callback.onResult(null)
          throw e
        }
        connection?.disconnect()
        callback.onResult(status)
      }

      6 -> {
        val error = payload0 as Throwable?
        val relay = payload1 as ResultRelay
        val items = payload2 as List<*>
        // A non-null error takes priority, and the item list is not delivered in that case.
        if (error != null) {
          relay.target.onError(error)
        } else {
          relay.target.onResult(items)
        }
      }

      7 -> {
        val cameras = payload0 as ArrayList<*>
        val observer = payload1 as Observer
        val cameraId = payload2 as String
        try {
          // Only the first entry whose id equals cameraId is used; with no match nothing is
          // observed.
          val match = cameras.firstOrNull { (it as CameraEntry).id() == cameraId } as CameraEntry?
          if (match != null) {
            val stateData = match.stateData()
            if (stateData != null) {
              stateData.observeForever(observer)
            }
          }
        } catch (e: IllegalArgumentException) {
          // Ignored.
        }
      }

      8 -> {
        val processor = payload0 as SurfaceProcessor
        val range = payload1 as ColorRange
        val map: Map<*, *> = Collections.EMPTY_MAP
        val completer = payload2 as FutureCompleter
        try {
          // On success the completer is completed with null; a RuntimeException from init fails it
          // instead.
          processor.glRenderer.init(range)
          completer.complete(null)
        } catch (e: RuntimeException) {
          completer.fail(e)
        }
      }

      9 -> {
        val processor = payload0 as SurfaceProcessor
        val ifReleased = payload1 as Runnable
        val otherwise = payload2 as Runnable
        // The released flag is read when the task runs, not when it was posted, so a release in
        // between selects ifReleased.
        if (processor.released) {
          ifReleased.run()
        } else {
          otherwise.run()
        }
      }

      10 -> (payload0 as EdgeBinder).bindOutput(payload1 as OutputSurface, payload2 as Map.Entry<*, *>)

      11 -> {
        val processor = payload0 as DualSurfaceProcessor
        val range = payload1 as ColorRange
        val map: Map<*, *> = Collections.EMPTY_MAP
        val completer = payload2 as FutureCompleter
        try {
          // Same as branch 8, but for the dual processor's renderer.
          processor.glRenderer.init(range)
          completer.complete(null)
        } catch (e: RuntimeException) {
          completer.fail(e)
        }
      }

      12 -> {
        val processor = payload0 as DualSurfaceProcessor
        val ifReleased = payload1 as Runnable
        val otherwise = payload2 as Runnable
        if (processor.released) {
          ifReleased.run()
        } else {
          otherwise.run()
        }
      }

      13 -> {
        val bridge = payload0 as AnalyticsBridge
        val queue = payload1 as ImmutableList.Builder<*>
        val readingPeriod = payload2 as MediaPeriodKey?
        val collector = bridge.collector
        // The builder is frozen into a list, and an immutable copy of it becomes the tracker's
        // period queue.
        val periods = queue.build()
        val tracker = collector.queueTracker
        val player = collector.player
        tracker.periods = ImmutableList.copyOf(periods)
        // With an empty queue, the playing and reading periods keep their earlier values. With a
        // non-empty queue, the first period becomes the playing one, and readingPeriod must be
        // non-null.
        if (!periods.isEmpty()) {
          tracker.playingPeriod = periods[0] as MediaPeriodKey
          tracker.readingPeriod = readingPeriod!!
        }
        // The current period is computed only when none is set yet, from the player, the new
        // queue, the playing period and the tracker's period info.
        if (tracker.currentPeriod == null) {
          tracker.currentPeriod = PeriodQueueTracker.findCurrent(
            player, tracker.periods, tracker.playingPeriod as MediaPeriodKey?,
            tracker.period as PeriodInfo,
          )
        }
        // Timelines are refreshed last, after the queue and periods above have been updated.
        tracker.updateTimelines((player as PlayerController).currentTimeline())
      }

      14 -> {
        val track = payload0 as AudioTrack
        val handler = payload1 as Handler
        val listener = payload2 as AudioSinkListener
        try {
          // The finally below runs even if flush or release throws, so the listener notice and the
          // count update are never skipped.
          track.flush()
          track.release()
        } finally {
          // The notice is posted only while the handler's looper thread is alive.
          if (handler.looper.thread.isAlive) {
            handler.post(DeferredTask(4, listener))
          }
          // Under the shared lock the pending count drops by one, and the release that brings it
          // to zero shuts down the executor and clears the field. For example, with two pending
          // releases, the first leaves 1 and the second shuts the executor down.
          synchronized(AudioOutput.releaseLock) {
            if (--AudioOutput.pendingReleaseCount == 0) {
              val executor: ExecutorService = AudioOutput.releaseExecutor
              executor.shutdown()
              AudioOutput.releaseExecutor = null
            }
          }
        }
      }

      15 -> {
        val handler = payload0 as SurfaceRequestHandler
        val request = payload1 as VideoSurfaceRequest
        val inputTimebase = payload2 as TimebaseKind
        // A request whose surface future is already done skips to the warning at the end.
        if (!request.surface.future.isDone) {
          val current = handler.recorder.encoderSession
          // A session still bound to this request is kept unless the recorder allows reconfiguring it.
          val ignore = when (EnumOrdinals.ordinal(current.state)) {
            0, 2, 4 -> false
            1, 3 -> current.surfaceRequest === request && !handler.recorder.isRecordingIdle()
            else -> throw IllegalStateException(
              "State " + StateNames.describe(current.state) + " is not handled",
            )
          }
          if (!ignore) {
            val recorder = handler.recorder
            // Each request that is not ignored gets a new session built from the recorder's
            // encoder factory and executors.
            val session = EncoderSession(recorder.encoderFactory, recorder.sequentialExecutor, recorder.executor)
            val mediaSettings = VideoRecorder.latestValue(handler.recorder.mediaSpecSource) as MediaSettings
            val dynamicRange = request.dynamicRange
            val mimeInfo = MimeResolver.resolve(dynamicRange, mediaSettings, handler.recorder.videoCapabilities)
            val videoSpec = mediaSettings.videoSpec
            val surfaceSize = request.resolution
            val expectedFrameRateRange = request.expectedFrameRateRange
            val videoProfile = mimeInfo.profile
            val resolver: ValueSupplier
            // A resolved profile selects ProfileConfigResolver, filled field by field. Without
            // one, DefaultConfigResolver receives the same inputs through its constructor, except
            // the profile.
            if (videoProfile != null) {
              val profileResolver = ProfileConfigResolver()
              resolver = profileResolver
              profileResolver.mimeType = mimeInfo.mimeType
              profileResolver.inputTimebase = inputTimebase
              profileResolver.videoSpec = videoSpec
              profileResolver.surfaceSize = surfaceSize
              profileResolver.videoProfile = videoProfile
              profileResolver.dynamicRange = dynamicRange
              profileResolver.expectedFrameRateRange = expectedFrameRateRange
            } else {
              resolver = DefaultConfigResolver(
                mimeInfo.mimeType, inputTimebase, videoSpec, surfaceSize, dynamicRange, expectedFrameRateRange,
              )
            }
            var settings = resolver.get() as EncoderSettings
            val dataSpaceQuirkEnabled = handler.recorder.dataSpaceQuirkEnabled
            // The data space is replaced only when it is UNSPECIFIED, the recorder has the quirk
            // handling enabled, and the device reports MediaCodecDefaultDataSpaceQuirk.
            if (settings.dataSpace == DataSpaceSpec.UNSPECIFIED) {
              val quirk = DeviceQuirks.current.get(MediaCodecDefaultDataSpaceQuirk::class.java)
                as MediaCodecDefaultDataSpaceQuirk?
              if (dataSpaceQuirkEnabled && quirk != null) {
                // The builder copies every field of settings, including the unspecified dataSpace,
                // and then overwrites dataSpace with FALLBACK before building.
                val fallback = DataSpaceSpec.FALLBACK
                val builder = ConfigBuilder(0)
                builder.mimeType = settings.mimeType
                builder.profile = settings.profile
                builder.inputTimebase = settings.inputTimebase
                builder.resolution = settings.resolution
                builder.colorFormat = settings.colorFormat
                builder.dataSpace = settings.dataSpace
                builder.captureFrameRate = settings.captureFrameRate
                builder.encodeFrameRate = settings.encodeFrameRate
                builder.iFrameInterval = settings.iFrameInterval
                builder.bitrate = settings.bitrate
                builder.dataSpace = fallback
                settings = builder.build()
              }
            }
            // The recorder stores this config before configuration is attempted, so it stays set
            // even if the session later fails.
            handler.recorder.videoEncoderConfig = settings
            val configured: ListenableFuture<Any?>
            // A session that is not in ordinal 0 is not configured; configured becomes a
            // ReadyFuture holding an IllegalStateException that names the state.
            if (EnumOrdinals.ordinal(session.state) != 0) {
              val error = IllegalStateException(
                "configure() shouldn't be called in " + StateNames.describe(session.state),
              )
              configured = ReadyFuture(1, error)
            } else {
              // The state changes before the futures are created, so a second configure call on
              // this session fails the guard above.
              session.state = 2
              session.surfaceRequest = request
              CameraLog.debug("VideoEncoderSession", "Create VideoEncoderSession: " + session)
              session.readyFuture = FutureFactory.newFuture(SessionFutureStep(session, 0))
              session.releasedFuture = FutureFactory.newFuture(SessionFutureStep(session, 1))
              val configureFuture = FutureFactory.newFuture(EncoderConfigureStep(session, request, settings))
              // The session's own callback on the configure result runs on the session's
              // sequential executor.
              FutureUtils.addCallback(configureFuture, TargetHolder(2, session), session.sequentialExecutor)
              configured = FutureUtils.detached(configureFuture)
            }
            val target = handler.recorder
            // The recorder switches to the new session before its configuration completes, and the
            // TaskCallback added next handles the outcome on the recorder's sequential executor.
            target.encoderSession = session
            FutureUtils.addCallback(configured, TaskCallback(handler, session, 26, false), target.sequentialExecutor)
            // The early return skips the warning, which is reached only for serviced or ignored
            // requests.
            return
          }
        }
        CameraLog.warn(
          "Recorder",
          "Ignore the SurfaceRequest " + request + " isServiced: " + request.surface.future.isDone +
            " VideoEncoderSession: " + handler.recorder.encoderSession +
            " has been configured with a persistent in-progress recording.",
        )
      }

      16 -> {
        val cancelled = payload0 as AtomicBoolean
        val registry = payload1 as SurfaceUpdateRegistry
        val listener = payload2 as SurfaceUpdateListener
        // checkState fails unless this runs on the main thread.
        Checks.checkState("Surface update cancellation should only occur on main thread.", CameraLog.isMainThread())
        // The shared flag is set before the listener is removed from both the listener list and
        // the pending set.
        cancelled.set(true)
        @Suppress("UNCHECKED_CAST")
        val listeners = registry.listenerStore.items as ArrayList<Any?>
        listeners.remove(listener)
        registry.pending.remove(listener)
      }

      17 -> {
        val source = payload0 as AudioSource
        val executor = payload1 as Executor
        val callback = payload2 as TaskCallback
        val state = EnumOrdinals.ordinal(source.state)
        // Only ordinal 0 stores the executor and callback. Ordinals 1 and 2 raise AssertionError,
        // and any other ordinal leaves the source unchanged.
        if (state != 0) {
          if (state == 1 || state == 2) {
            throw AssertionError(
              "The audio recording callback must be registered before the audio source is started.",
            )
          }
        } else {
          source.callbackExecutor = executor
          source.recordingCallback = callback
        }
      }

      18 -> {
        val bufferedStream = payload0 as BufferedAudioStream
        val callback = payload1 as AudioStreamCallback
        val executor = payload2 as SerialExecutor
        val stream = bufferedStream.stream
        // The callback can be set only while the stream is not started and not released;
        // checkNotReleased enforces the second condition.
        Checks.checkState("AudioStream can not be started when setCallback.", !stream.started.get())
        stream.checkNotReleased()
        stream.callback = callback
        stream.callbackExecutor = executor
        // From API 29 the recording callback is unregistered and then registered again, so it
        // fires on the newly supplied executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          val existing = stream.recordingCallback
          if (existing != null) {
            AudioRecordCompat.unregisterCallback(stream.audioRecord, existing)
          }
          // After unregistering, an existing callback is reused, so each stream creates its
          // RecordingCallback at most once.
          if (stream.recordingCallback == null) {
            stream.recordingCallback = RecordingCallback(stream)
          }
          AudioRecordCompat.registerCallback(stream.audioRecord, executor, stream.recordingCallback)
        }
      }

      19 -> {
        val holder = payload0 as TargetHolder
        val bitmap = payload1 as Bitmap
        val format = payload2 as TrackFormat
        (holder.target as ArtworkCallback).onArtwork(bitmap, format)
      }

      20 -> publishState()
      21 -> {
        val callback = payload0 as EncoderCallback
        val message = payload1 as String?
        val cause = payload2 as Throwable?
        callback.onError(EncoderError(message, cause))
      }

      22 -> stopCodec()
      23 -> addObserver()
      24 -> postEncoderCallback()
      25 -> commitState()
      26 -> EglRenderer.f(
        payload0 as EglRenderer, payload1 as CountDownLatch, payload2 as EglRenderer.FrameListener,
      )

      27 -> notifyRenderListener()
      28 -> writeVideoFrame()
      else -> {
        val renderer = payload0 as StreamRenderer
        val queue = payload1 as EventQueue
        val event = payload2 as MediaEvent
        // The format is read when the task runs, so the event carries the renderer's format at
        // that moment.
        val format = renderer.format
        queue.post(FormatEvent(event, format))
      }
    }
  }

  /**
   * Builds the item list, takes the title and subtitle from the record's labels, fills the
   * handler's builder through ProviderRegistry, sets the state, and dispatches the built value
   * together with that state.
   */
  private fun publishState() {
    val key = payload0 as SessionRecord
    val state = payload1 as ImmutableList.Builder<*>
    val service = payload2 as SessionState
    val entry = key.owner
    val items = state.build()
    val labels = key.labels
    val title = labels.primary as String?
    val subtitle = labels.secondary as String?
    val handler = entry.target as SessionHandler
    val builder = handler.builder
    ProviderRegistry.populate(builder, items, title, subtitle)
    val dispatcher = handler.dispatcher
    builder.currentState = service
    dispatcher.dispatch(builder.build(), service)
  }

  private fun stopCodec() {
    val encoder = payload0 as CodecEncoder
    val pendingBuffers = payload1 as ArrayList<*>
    val onStopped = payload2 as Runnable
    // State 8 skips every codec call, but onStopped and the state handling below still run.
    if (encoder.state != 8) {
      if (!pendingBuffers.isEmpty()) {
        CameraLog.debug(encoder.tag, "encoded data and input buffers are returned")
      }
      // For a surface input, the codec is stopped or flushed and marked as kept configured. A
      // skipSurfaceStop flag or the StopCodecAfterSurfaceRemoval quirk forces the plain stop path
      // instead.
      if (encoder.input is SurfaceInput && !encoder.skipSurfaceStop &&
        DeviceQuirks.current.get(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk::class.java) == null
      ) {
        if (encoder.stopOnSurfaceRemoval) {
          CameraLog.debug(encoder.tag, "mMediaCodec.stop()")
          encoder.mediaCodec.stop()
        } else {
          CameraLog.debug(encoder.tag, "mMediaCodec.flush()")
          encoder.mediaCodec.flush()
        }
        encoder.codecKeptConfigured = true
      } else {
        CameraLog.debug(encoder.tag, "mMediaCodec.stop()")
        encoder.mediaCodec.stop()
      }
    }
    onStopped.run()
    // The state is read after onStopped runs, so a change made by onStopped decides the outcome
    // below.
    val state = encoder.state
    if (state == 7) {
      encoder.release()
      return
    }
    // A codec marked as kept configured above is not reset.
    if (!encoder.codecKeptConfigured) {
      encoder.reset()
    }
    encoder.updateState(1)
    // Tracing state 6: the encoder is reset unless kept configured, set to state 1, started again
    // and then paused. State 5 does the same without the pause.
    if (state == 5 || state == 6) {
      encoder.start()
      if (state == 6) {
        encoder.pause()
      }
    }
  }

  private fun addObserver() {
    val state = payload0 as ObservableState
    val observer = payload1 as StateObserver
    val executor = payload2 as Executor
    val observers = state.observers
    // The observer is registered before the current value is read, and that value is then
    // delivered at once on the observer's own executor.
    observers.put(observer, executor)
    val value = state.value
    executor.execute(NotifyTask(0, observer, value))
  }

  private fun postEncoderCallback() {
    val relay = payload0 as EncoderCallbackRelay
    val executor = payload1 as Executor
    val callback = payload2 as EncoderCallback
    val encoder = relay.encoder
    // Once the encoder's state is 8, the callback is dropped without notice.
    if (encoder.state == 8) {
      return
    }
    try {
      executor.execute(CallbackTask(callback, 1))
    } catch (e: RejectedExecutionException) {
      CameraLog.warnWithCause(encoder.tag, "Unable to post to the supplied executor.", e)
    }
  }

  private fun commitState() {
    val key = payload0 as SettingsTask
    val zoneName = payload1 as String?
    val listener = payload2 as SettingsListener
    val store = key.holder.value as SettingsStore
    val editor = store.editor
    store.zoneName = zoneName
    val advSettings = listener.advancedSettings()
    // When the listener supplies advanced settings, they are cached under its index and the editor
    // is marked dirty; refresh runs in either case.
    if (advSettings != null) {
      val model = editor.model
      val index = listener.index()
      model.cache.byIndex.put(index, advSettings)
      editor.dirty = true
    }
    editor.refresh()
  }

  private fun notifyRenderListener() {
    EglRenderer.b(payload0 as EglRenderer, payload1 as CountDownLatch, payload2 as EglRenderer.RenderListener)
  }

  private fun writeVideoFrame() {
    VideoFileRenderer.d(payload0 as VideoFileRenderer, payload1 as VideoFrame.I420Buffer, payload2 as VideoFrame)
  }
}
