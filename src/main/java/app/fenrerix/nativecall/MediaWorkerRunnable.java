/*
 * A Runnable with three jobs chosen by kind. Kind 0 reads a video's metadata and one frame, saves
 * a thumbnail through MainActivity, and posts either a map (duration, display-oriented size,
 * rotation, audio flag, thumbnail path) or the error to a Flutter result on the main thread. Kind
 * 1 fetches a Huawei push token while racing a timeout through a shared AtomicBoolean, so only one
 * side answers the callback; it also records telemetry and stores the token. Any other kind wraps
 * a CameraX frame with new image info, passes it to an analyzer and completes a future.
 */
package app.fenrerix.nativecall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageAnalysisAbstractAnalyzer;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.ImmutableImageInfo;
import androidx.camera.core.SettableImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import app.fenrerix.app.MainActivity;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MediaWorkerRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;
    public final Object result;

    /**
     * General constructor. The seven slots are untyped and each kind casts them in run, so their
     * order must match that kind's branch.
     */
    public MediaWorkerRunnable(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, Object result, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.result = result;
    }

    /**
     * Constructor for the kind 1 token fetch. Slots are not filled in parameter order (handler
     * goes to third, timeoutTask to fourth, appId to fifth), and run reads them back by the same
     * mapping.
     */
    public MediaWorkerRunnable(AtomicBoolean finished, Context context, String appId, Handler handler, DispatchTask timeoutTask, String source, MethodChannel.Result callback) {
        this.kind = 1;
        this.first = finished;
        this.second = context;
        this.fifth = appId;
        this.third = handler;
        this.fourth = timeoutTask;
        this.sixth = source;
        this.result = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                File file = (File) this.first;
                Integer width = (Integer) this.second;
                Integer height = (Integer) this.third;
                MainActivity mainActivity = (MainActivity) this.fourth;
                String thumbnailDir = (String) this.fifth;
                String thumbnailName = (String) this.sixth;
                MethodChannel.Result callback = (MethodChannel.Result) this.result;
                int zero = MainActivity.ZERO;
                // Released in the finally block whether extraction succeeds or throws.
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
                    // A missing or non-numeric duration becomes 0 ms. Width and height below stay
                    // null when missing or unparsable.
                    String durationText = mediaMetadataRetriever.extractMetadata(9);
                    long durationMs;
                    if (durationText != null) {
                        Long parsedDuration = kotlin.text.StringsKt.toLongOrNull(durationText);
                        durationMs = parsedDuration != null ? parsedDuration.longValue() : 0L;
                    } else {
                        durationMs = 0;
                    }
                    String widthText = mediaMetadataRetriever.extractMetadata(18);
                    Integer videoWidth = widthText != null ? kotlin.text.StringsKt.toIntOrNull(widthText) : null;
                    String heightText = mediaMetadataRetriever.extractMetadata(19);
                    Integer videoHeight = heightText != null ? kotlin.text.StringsKt.toIntOrNull(heightText) : null;
                    String rotationText = mediaMetadataRetriever.extractMetadata(24);
                    Integer parsedRotation;
                    int rotationValue = (rotationText == null || (parsedRotation = kotlin.text.StringsKt.toIntOrNull(rotationText)) == null) ? 0 : parsedRotation.intValue();
                    // A missing rotation counts as 0, and any value is folded into 0..359,
                    // negatives included. For example, -90 gives ((-90 % 360) + 360) % 360 = 270,
                    // and 450 gives 90.
                    int rotation = ((rotationValue % 360) + 360) % 360;
                    // True only for the exact string "yes"; null or any other value gives false.
                    boolean hasAudio = kotlin.jvm.internal.Intrinsics.areEqual(mediaMetadataRetriever.extractMetadata(16), "yes");
                    // Tries the frame at 200000 microseconds (0.2 s) first, and falls back to time
                    // 0 when that returns null.
                    Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime(200000L, 2);
                    if (frameAtTime == null) {
                        frameAtTime = mediaMetadataRetriever.getFrameAtTime(0L, 2);
                    }
                    VideoThumbnailResult thumbnail;
                    // With no frame at all, no thumbnail is saved and thumbnailPath is reported as
                    // null.
                    if (frameAtTime != null) {
                        mainActivity.getClass();
                        thumbnail = MainActivity.saveThumbnail(frameAtTime, rotation, videoWidth, videoHeight, width, height, thumbnailDir, thumbnailName);
                    } else {
                        thumbnail = null;
                    }
                    // A requested size counts only if both sides are positive. For example, width
                    // 320 with a null or 0 height is ignored, and both values are replaced below.
                    boolean hasRequestedSize = width != null && width.intValue() > 0 && height != null && height.intValue() > 0;
                    // At 90 or 270 degrees the stream's width and height swap. A 1920x1080 stream
                    // with rotation 90 is reported as width 1080, height 1920.
                    boolean rotated = rotation == 90 || rotation == 270;
                    // Without a requested size, report the display-oriented video size
                    if (!hasRequestedSize) {
                        width = rotated ? videoHeight : videoWidth;
                    }
                    if (!hasRequestedSize) {
                        height = rotated ? videoWidth : videoHeight;
                    }
                    kotlin.Pair durationPair = new kotlin.Pair("durationMs", Long.valueOf(durationMs));
                    kotlin.Pair widthPair = new kotlin.Pair("width", width);
                    kotlin.Pair heightPair = new kotlin.Pair("height", height);
                    kotlin.Pair rotationPair = new kotlin.Pair("rotationDegrees", Integer.valueOf(rotation));
                    // Sent as TRUE on every success path, whichever source the width and height
                    // came from.
                    kotlin.Pair orientedPair = new kotlin.Pair("dimensionsAreDisplayOriented", Boolean.TRUE);
                    kotlin.Pair audioPair = new kotlin.Pair("hasAudio", Boolean.valueOf(hasAudio));
                    String thumbnailPath = thumbnail != null ? thumbnail.path : null;
                    // The map allows null values, so width, height and thumbnailPath can arrive as
                    // null in Flutter.
                    Map info = kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{durationPair, widthPair, heightPair, rotationPair, orientedPair, audioPair, new kotlin.Pair("thumbnailPath", thumbnailPath)});
                    // Posted to the main looper so the Flutter result is answered there, while the
                    // metadata work runs on the thread executing this runnable.
                    new Handler(Looper.getMainLooper()).post(new ResultSuccessRunnable(callback, info, 0));
                } catch (Exception e) {
                    new Handler(Looper.getMainLooper()).post(new ErrorReporter(callback, e, 0));
                } finally {
                    // Release failures are swallowed, so they cannot replace the success or error
                    // already posted.
                    try {
                        mediaMetadataRetriever.release();
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            case 1: {
                AtomicBoolean finished = (AtomicBoolean) this.first;
                Context context = (Context) this.second;
                String appId = (String) this.fifth;
                Handler handler = (Handler) this.third;
                DispatchTask timeoutTask = (DispatchTask) this.fourth;
                String source = (String) this.sixth;
                MethodChannel.Result callback = (MethodChannel.Result) this.result;
                // The shared sdkInitialized flag is cleared in finally on every exit, including
                // the skip when finished is already set.
                AtomicBoolean sdkInitialized = PushProviderSupport.sdkInitialized;
                try {
                    // If the timeout already set finished, no token is requested and nothing is
                    // posted.
                    if (!finished.get()) {
                        NativeCallHelper.recordHuaweiTokenWaiting(context);
                        String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                        if (token == null) {
                            token = "";
                        }
                        String trimmedToken = kotlin.text.StringsKt.trim(token).toString();
                        // Only the first of this call and the timeout answers the callback
                        boolean firstToFinish = finished.compareAndSet(false, true);
                        if (firstToFinish) {
                            // The winner removes the pending timeout task from the handler, so
                            // that task is not run afterwards.
                            handler.removeCallbacks(timeoutTask);
                        }
                        // A blank token is recorded for telemetry even when the timeout won
                        // (passing !firstToFinish), but only the winner posts the failure
                        // response.
                        if (trimmedToken.length() == 0) {
                            NativeCallHelper.recordHuaweiTokenBlank(context, "explicit_getToken", !firstToFinish);
                            if (firstToFinish) {
                                handler.post(new TaskRunnable(source, context, callback, 3));
                            }
                        } else {
                            // The token is saved to the fenrerix_push preferences with apply,
                            // which writes asynchronously. This save, the success record and
                            // storeToken all happen even when the timeout won; only the callback
                            // reply depends on winning.
                            String storedToken = kotlin.text.StringsKt.trim(trimmedToken).toString();
                            if (storedToken.length() != 0) {
                                context.getSharedPreferences("fenrerix_push", Context.MODE_PRIVATE).edit().putString("huawei_push_token", storedToken).apply();
                            }
                            NativeCallHelper.recordHuaweiTokenSuccess(context, trimmedToken, "explicit_getToken", !firstToFinish);
                            PushTokenStore.storeToken(context, trimmedToken);
                            if (firstToFinish) {
                                handler.post(new ResultSuccessRunnable(callback, trimmedToken, 3));
                            }
                        }
                    }
                    return;
                } catch (Exception e) {
                    // Errors join the same race. Only the first finisher removes the timeout and
                    // posts an error, but the error is recorded either way.
                    boolean firstToFinish = finished.compareAndSet(false, true);
                    if (firstToFinish) {
                        handler.removeCallbacks(timeoutTask);
                    }
                    ApiException apiException = e instanceof ApiException ? (ApiException) e : null;
                    // statusCode is null for anything other than an ApiException, and it is passed
                    // twice to the error record.
                    Integer statusCode = apiException != null ? Integer.valueOf(apiException.getStatusCode()) : null;
                    NativeCallHelper.recordHuaweiTokenError(context, statusCode, statusCode, e.getClass().getSimpleName(), "explicit_getToken", !firstToFinish);
                    if (firstToFinish) {
                        handler.post(new ApiErrorRunnable(source, context, callback, statusCode, e, 1));
                        return;
                    }
                    return;
                } finally {
                    sdkInitialized.set(false);
                }
            }
            // Any kind other than 0 and 1 builds an image proxy for one camera frame.
            default: {
                ImageAnalysisAbstractAnalyzer imageAnalysis = (ImageAnalysisAbstractAnalyzer) this.first;
                ImageProxy frame = (ImageProxy) this.second;
                Matrix sensorToBufferTransform = (Matrix) this.third;
                ImageProxy imageProxy = (ImageProxy) this.fourth;
                Rect cropRect = (Rect) this.fifth;
                ImageAnalysis.Analyzer listener = (ImageAnalysis.Analyzer) this.sixth;
                CallbackToFutureAdapter.Completer completer = (CallbackToFutureAdapter.Completer) this.result;
                // mIsAttached is read when this runs, not when it was queued. A use case detached
                // in between gets an OperationCanceledException on the future.
                if (imageAnalysis.mIsAttached) {
                    TagBundle inputBuffer = frame.getImageInfo().getTagBundle();
                    long timestamp = frame.getImageInfo().getTimestamp();
                    // Uses rotation 0 when mOutputImageRotationEnabled is set, and mRelativeRotation otherwise.
                    int rotationDegrees = !imageAnalysis.mOutputImageRotationEnabled ? imageAnalysis.mRelativeRotation : 0;
                    // The frame's flash state is carried unchanged into the new image info.
                    int format = frame.getImageInfo().getFlashState();
                    // The new info keeps the frame's tag bundle and timestamp, but uses the
                    // rotation chosen above and the given sensor-to-buffer matrix.
                    ImmutableImageInfo frameInfo = new ImmutableImageInfo(inputBuffer, timestamp, rotationDegrees, sensorToBufferTransform, format);
                    // The wrapper takes its image from imageProxy and its info from frameInfo;
                    // frame contributes only metadata.
                    SettableImageProxy output = new SettableImageProxy(imageProxy, null, frameInfo);
                    // An empty cropRect is not applied to the wrapper.
                    if (!cropRect.isEmpty()) {
                        output.setCropRect(cropRect);
                    }
                    // If analyze throws, completer.set is skipped and the exception leaves run, so
                    // the future is not completed here.
                    listener.analyze(output);
                    // The completer succeeds only after the listener returns. If mIsAttached is false, it
                    // fails instead and the listener is never called.
                    completer.set(null);
                    return;
                }
                completer.setException(new android.os.OperationCanceledException("ImageAnalysis is detached"));
                return;
            }
        }
    }
}
