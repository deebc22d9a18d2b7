/*
 * A single Function0 that runs one of several unrelated actions chosen by dispatchCase, with
 * target and arg cast to the types that case expects. Callers build it with a case number and two
 * objects and later call invoke. ActiveCamera, for example, builds case 0 with its
 * VirtualCameraManager and itself. Each case returns Unit or its own result. A wrong type in
 * target or arg surfaces only as a ClassCastException inside invoke. Any Throwable, checked ones
 * included, leaves through rethrowUnchecked unchanged.
 */
package app.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.pdf.PdfRenderer;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaFormat;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Range;
import android.util.Size;

import androidx.camera.camera2.pipe.integration.compat.quirk.AeFpsRangeLegacyQuirk;
import androidx.camera.camera2.pipe.CameraMetadata;
import androidx.camera.camera2.pipe.compat.Camera2CameraMetadata;
import androidx.camera.core.impl.CameraInfoInternal;
import androidx.camera.core.DynamicRange;
import androidx.camera.video.internal.encoder.VideoEncoderInfo;
import androidx.media3.common.util.MediaFormatUtil;
import androidx.media3.container.MdtaMetadataEntry;
import androidx.media3.muxer.Muxer;

import app.cronet.CronetTransferFailure;
import app.fenrerix.app.MainActivity;
import io.flutter.plugin.common.MethodChannel;
import app.fenrerix.nativecall.NativeCallHelper;
import app.fenrerix.nativecall.PushFailureException;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 摄像头分发任务
 * case 0: 释放 ActiveCamera
 * case 1-3: unregisterAvailabilityCallback
 * case 4: 读取 PDF 文件信息
 * case 5: 错误回调
 * case 6: 错误回调（带失败原因）
 * case 7: 查找编码器支持的画质
 * case 8: 添加轨道并写入帧率元数据
 * case 9: 检查相机是否支持全部流用例
 * default: 查找上限为 30 的 AE 帧率范围
 */
public final class CameraDispatchTask implements Function0 {

    /**
     * Selects the branch in invoke: 0 to 9 have their own cases, and every other value, negative
     * ones included, runs the default AE range search.
     */
    public final int dispatchCase;
    /** 目标对象 */
    public final Object target;
    /** 参数 */
    public final Object arg;

    /**
     * No checks are made here; a mismatch between c and the types of t and a is found only when
     * invoke casts them.
     */
    public CameraDispatchTask(int c, Object t, Object a) {
        dispatchCase = c;
        target = t;
        arg = a;
    }

    @Override
    public final Object invoke() {
        // Wraps every case, so any Throwable raised by a case, checked or not, leaves invoke as it
        // was thrown.
        try {
            Unit result = Unit.INSTANCE;
            switch (dispatchCase) {
                case 0: {
                    VirtualCameraManager act = (VirtualCameraManager) target;
                    ActiveCamera cb = (ActiveCamera) arg;
                    // Hands the ActiveCamera back to its manager; ActiveCamera gives its
                    // UseCaseController a task of this kind.
                    act.releaseCamera(cb);
                    return result;
                }
                case 1: {
                    CameraManager cm = (CameraManager) target;
                    CameraAvailabilityListener cb1 = (CameraAvailabilityListener) arg;
                    cm.unregisterAvailabilityCallback(cb1);
                    return result;
                }
                case 2: {
                    CameraManagerWrapper wrapper = (CameraManagerWrapper) target;
                    CameraAvailabilityCallback cb2 = (CameraAvailabilityCallback) arg;
                    // Cases 1 to 3 differ only in types: case 2 reaches the CameraManager through
                    // the wrapper's cameraManager field instead of receiving it as target.
                    wrapper.cameraManager.unregisterAvailabilityCallback(cb2);
                    return result;
                }
                case 3: {
                    CameraManager cm3 = (CameraManager) target;
                    CameraAvailabilityCallback cb3 = (CameraAvailabilityCallback) arg;
                    cm3.unregisterAvailabilityCallback(cb3);
                    return result;
                }
                case 4: {
                    // PDF 文件打开
                    MainActivity activity = (MainActivity) target;
                    String path = (String) arg;
                    Context context = activity.getApplicationContext();
                    // The path is resolved against the application context rather than the
                    // activity itself.
                    File pdf = NativeCallHelper.resolvePdfFile(context, path);
                    try {
                        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(pdf, 0x10000000);
                        Map<String, Object> info;
                        try {
                            PdfRenderer renderer = new PdfRenderer(pfd);
                            // The renderer is closed before the descriptor. Each try closes its
                            // own resource, with the pending Throwable attached on failure or with
                            // null on success, and then the outer try does the same.
                            try {
                                int pageCount = renderer.getPageCount();
                                // Accepts 1 to 2000 pages. An empty document (0 pages) and one
                                // with 2001 pages both fail with PAGE_COUNT_LIMIT.
                                if (pageCount <= 0 || pageCount > 2000) {
                                    throw new PushFailureException("PAGE_COUNT_LIMIT",
                                            "PDF page count is invalid or exceeds the limit.");
                                }
                                // The map holds the page count, the file size in bytes from
                                // File.length, and a fixed maxRenderDimension of 4096.
                                info = kotlin.collections.MapsKt.mapOf(new Pair[]{
                                    new Pair("pageCount", pageCount),
                                    new Pair("fileSize", pdf.length()),
                                    new Pair("maxRenderDimension", 4096)
                                });
                            } catch (Throwable t) {
                                kotlin.jdk7.AutoCloseableKt.closeFinally(renderer, t);
                                throw t;
                            }
                            kotlin.jdk7.AutoCloseableKt.closeFinally(renderer, null);
                        } catch (Throwable t) {
                            kotlin.io.CloseableKt.closeFinally(pfd, t);
                            throw t;
                        }
                        kotlin.io.CloseableKt.closeFinally(pfd, null);
                        return info;
                    } catch (PushFailureException e) {
                        // PushFailureException is rethrown as is, so the page-limit error keeps
                        // its PAGE_COUNT_LIMIT code; the catches below map other failures to fixed
                        // codes.
                        throw e;
                    } catch (SecurityException e2) {
                        // The SecurityException and its message are dropped; only the fixed code
                        // and text reach the caller.
                        throw new PushFailureException("PDF_PASSWORD_OR_PERMISSION",
                                "PDF is password protected or cannot be opened.");
                    } catch (IOException e3) {
                        throw new PushFailureException("INVALID_PDF", "PDF document cannot be opened.");
                    } catch (RuntimeException e4) {
                        // Any other RuntimeException while opening or reading gets INVALID_PDF,
                        // the same code as IOException but with a different message.
                        throw new PushFailureException("INVALID_PDF", "PDF document is damaged.");
                    }
                }
                case 5: {
                    MethodChannel.Result callback = (MethodChannel.Result) target;
                    String ec = (String) arg;
                    // Reports through the Flutter result with the reason cut to at most 80
                    // characters and statusCode always null. Example: a 100-character ec sends
                    // only its first 80 characters.
                    callback.error("CURRENT_HTTP_CLIENT_REQUIRED", "Continue with the existing media HTTP client.",
                        kotlin.collections.MapsKt.mapOf(new Pair[]{
                            new Pair("reason", kotlin.text.StringsKt.take(ec, 80)),
                            new Pair("statusCode", null)
                        }));
                    return result;
                }
                case 6: {
                    MethodChannel.Result callback6 = (MethodChannel.Result) target;
                    CronetTransferFailure failure = (CronetTransferFailure) arg;
                    // Same shape as case 5, but under MEDIA_TRANSFER_FAILED, with the reason taken
                    // from failure.errorClass and cut to 80 characters.
                    callback6.error("MEDIA_TRANSFER_FAILED", "Media transfer failed safely.",
                        kotlin.collections.MapsKt.mapOf(new Pair[]{
                            new Pair("reason", kotlin.text.StringsKt.take(failure.errorClass, 80)),
                            new Pair("statusCode", null)
                        }));
                    return result;
                }
                case 7: {
                    k0.G_2 codec = (k0.G_2) target;
                    d0.r_2 req = (d0.r_2) arg;
                    String mime = req.b;
                    CameraInfoInternal capabilities = req.c;
                    VideoEncoderInfo encoderInfo = k0.G_2.a(mime);
                    d0.q_2 qualities;
                    // Three early exits give the no-argument d0.q_2: no encoder info for the mime,
                    // no dynamic ranges from the camera, or no range shared with the encoder.
                    if (encoderInfo == null) {
                        qualities = new d0.q_2();
                    } else {
                        Set dynamicRanges = capabilities.getSupportedDynamicRanges();
                        if (dynamicRanges.isEmpty()) {
                            qualities = new d0.q_2();
                        } else {
                            // 收集编码器对该 mime 有配置的动态范围
                            Set encoderRanges = new LinkedHashSet();
                            // A DynamicRange key counts only if at least one inner map of its
                            // profiles gives a non-empty set for this mime. A present but empty
                            // set adds nothing to matches, so it does not count.
                            for (Object item : ((Map) j0.c_2.g.getValue()).entrySet()) {
                                Map.Entry entry = (Map.Entry) item;
                                DynamicRange range = (DynamicRange) entry.getKey();
                                j0.e_2 profiles = (j0.e_2) entry.getValue();
                                ArrayList matches = new ArrayList();
                                for (Object profileMap : profiles.a.values()) {
                                    Set forMime = (Set) ((Map) profileMap).get(mime);
                                    if (forMime != null) {
                                        matches.addAll(forMime);
                                    }
                                }
                                if (!matches.isEmpty()) {
                                    encoderRanges.add(range);
                                }
                            }
                            // intersect keeps the camera's set order. Example: camera {SDR, HLG}
                            // and encoder {SDR} give {SDR}.
                            Set commonRanges = kotlin.collections.CollectionsKt.intersect(dynamicRanges, encoderRanges);
                            if (commonRanges.isEmpty()) {
                                qualities = new d0.q_2();
                            } else {
                                List resolutions = capabilities.getSupportedResolutions(ImageFormat.PRIVATE);
                                // Camera resolutions for ImageFormat.PRIVATE are copied into a
                                // HashSet sized for the list, so each contains check below is a
                                // hash lookup.
                                HashSet resolutionSet = new HashSet(kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(resolutions, 12)));
                                kotlin.collections.CollectionsKt.toCollection(resolutions, resolutionSet);
                                // Only entries of the copied d0.f_2.m that are d0.f_2 instances
                                // are kept; others are skipped.
                                ArrayList allQualities = new ArrayList(d0.f_2.m);
                                ArrayList videoQualities = new ArrayList();
                                int allCount = allQualities.size();
                                for (int k = 0; k < allCount; k++) {
                                    Object o = allQualities.get(k);
                                    if (o instanceof d0.f_2) {
                                        videoQualities.add(o);
                                    }
                                }
                                // 每个画质取第一个相机和编码器都支持的典型尺寸
                                ArrayList matched = new ArrayList();
                                int videoCount = videoQualities.size();
                                // Each quality tries its sizes in order. The first size in
                                // resolutionSet that encoderInfo.isSizeSupported also accepts wins, and a
                                // quality with no such size is dropped.
                                for (int k = 0; k < videoCount; k++) {
                                    d0.f_2 quality = (d0.f_2) videoQualities.get(k);
                                    Size supportedSize = null;
                                    for (Object o : quality.d) {
                                        Size size = (Size) o;
                                        if (resolutionSet.contains(size) && encoderInfo.isSizeSupported(size.getWidth(), size.getHeight())) {
                                            supportedSize = size;
                                            break;
                                        }
                                    }
                                    if (supportedSize != null) {
                                        matched.add(new Pair(quality, supportedSize));
                                    }
                                }
                                // For a quality that appears twice, toMap keeps the last pair.
                                // When no quality matched, the no-argument d0.q_2 is returned
                                // rather than one with an empty map.
                                Map qualitySizes = kotlin.collections.MapsKt.toMap(matched);
                                qualities = qualitySizes.isEmpty() ? new d0.q_2() : new d0.q_2(commonRanges, qualitySizes);
                            }
                        }
                    }
                    return qualities;
                }
                case 8: {
                    A3.p mc = (A3.p) target;
                    MediaFormat fmt = (MediaFormat) arg;
                    // checkNotNull throws NullPointerException when mc.c is null, and checkState
                    // throws IllegalStateException when session.b is true. Both checks run before
                    // the muxer is touched.
                    g2.e_2 session = (g2.e_2) mc.c;
                    Intrinsics.checkNotNull(session);
                    Muxer writer = (Muxer) session.e;
                    com.google.common.base.Preconditions.checkState(!session.b);
                    int trackIndex;
                    try {
                        // -Float.MAX_VALUE is the default for a missing capture-rate key, so only
                        // a format that carries the key writes the metadata entry.
                        float captureRate = MediaFormatUtil.getFloat(fmt, "capture-rate", -Float.MAX_VALUE);
                        if (captureRate != -Float.MAX_VALUE) {
                            // 帧率按大端序写成 4 字节
                            int floatToIntBits = Float.floatToIntBits(captureRate);
                            // Example: a capture rate of 30.0f has bits 0x41F00000 and gives the
                            // bytes 41 F0 00 00.
                            byte[] bytes = {(byte) (floatToIntBits >> 24), (byte) (floatToIntBits >> 16),
                                    (byte) (floatToIntBits >> 8), (byte) floatToIntBits};
                            writer.addMetadataEntry(new MdtaMetadataEntry("com.android.capture.fps", bytes, 0, 23));
                        }
                        // Adding a track also runs inside the try, so a MuxerException from either
                        // call is wrapped the same way.
                        trackIndex = writer.addTrack(MediaFormatUtil.createFormatFromMediaFormat(fmt));
                    } catch (Muxer.MuxerException e) {
                        // Muxer.MuxerException is wrapped so it leaves as an unchecked exception.
                        throw new RuntimeException(e);
                    }
                    // The track index from addTrack is returned boxed as an Integer.
                    return trackIndex;
                }
                case 9: {
                    r.N_2 metadataHolder = (r.N_2) target;
                    List streams = (List) arg;
                    CameraMetadata cameraMetadata = metadataHolder.a;
                    // SCALER_AVAILABLE_STREAM_USE_CASES exists from API 33. Earlier versions
                    // return false without reading metadata.
                    if (Build.VERSION.SDK_INT >= 33) {
                        CameraCharacteristics.Key key = CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES;
                        long[] useCases = (long[]) ((Camera2CameraMetadata) cameraMetadata).get(key);
                        // A missing or empty use-case array gives false, even when streams is
                        // empty.
                        if (useCases != null && useCases.length != 0) {
                            HashSet<Long> supported = new HashSet<>();
                            for (long useCase : useCases) {
                                supported.add(useCase);
                            }
                            // Each stream's value from ((M.S0_2) stream).c.a must be in the set.
                            // The first miss returns false, and an empty streams list returns
                            // true.
                            for (Object stream : streams) {
                                if (!supported.contains(((M.S0_2) stream).c.a)) {
                                    return false;
                                }
                            }
                            return true;
                        }
                    }
                    return false;
                }
                default: {
                    CameraMetadata cameraMetadata = (CameraMetadata) target;
                    AeFpsRangeLegacyQuirk quirk = (AeFpsRangeLegacyQuirk) arg;
                    CameraCharacteristics.Key key = CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES;
                    Range[] ranges = (Range[]) ((Camera2CameraMetadata) cameraMetadata).get(key);
                    Range best = null;
                    if (ranges != null && ranges.length != 0) {
                        for (Range candidate : ranges) {
                            Integer upper = (Integer) candidate.getUpper();
                            Integer lower = (Integer) candidate.getLower();
                            // 部分设备以 x1000 报告帧率
                            if (((Number) candidate.getUpper()).intValue() >= 1000) {
                                upper = ((Number) candidate.getUpper()).intValue() / 1000;
                            }
                            if (((Number) candidate.getLower()).intValue() >= 1000) {
                                lower = ((Number) candidate.getLower()).intValue() / 1000;
                            }
                            // Each bound is scaled on its own. Example: [15000, 30000] becomes
                            // [15, 30], and [15, 30000] also becomes [15, 30].
                            Range normalized = new Range<>(lower, upper);
                            Integer normalizedUpper = (Integer) normalized.getUpper();
                            // Only ranges whose upper bound is 30 after scaling are candidates,
                            // and the lowest lower bound wins; on a tie the first one seen is
                            // kept. Example: [24, 30], [15, 30] and [30, 60] give [15, 30].
                            if (normalizedUpper != null && normalizedUpper.intValue() == 30 && (best == null
                                    || ((Number) normalized.getLower()).intValue()
                                    < ((Number) best.getLower()).intValue())) {
                                best = normalized;
                            }
                        }
                    }
                    // null when the key is absent or empty, or when no range ends at 30.
                    return best;
                }
            }
        } catch (Throwable thrown) {
            // T is fixed to RuntimeException, so no checked exception appears to leave invoke; the
            // call never returns, and throw only satisfies the compiler's flow checks.
            throw CameraDispatchTask.<RuntimeException>rethrowUnchecked(thrown);
        }
    }

    // 不声明受检异常地重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown unchanged and no
        // RuntimeException is ever returned.
        throw (T) thrown;
    }
}
