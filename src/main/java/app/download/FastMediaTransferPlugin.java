/*
 * Handles a Flutter method channel that uploads file chunks and downloads byte ranges over Cronet
 * for a small set of allowed media hosts. Each call is checked first by the to* parsers, and any
 * bad argument is answered with an error before a request is built. runChunkUpload and
 * runRangeDownload start one Cronet request, keyed by transfer id in the uploader or downloader
 * cache so that cancel and dispose can reach it. Every Cronet callback ends in succeed or
 * failTransfer; a per-attempt reported flag lets only the first of these answer.
 * reportTransferResult then retries, falls back or fails, posting results to the main thread.
 */
package app.download;

import app.fenrerix.nativecall.IntTaskRunnable;
import app.fenrerix.nativecall.DispatchRunnable;
import app.fenrerix.nativecall.SuccessCallbackAdapter;

import logging.RequestLogger;

import cronet.AbortOutcome;
import app.cronet.CronetDownloadRequest;
import app.cronet.CronetMediaEngine;
import app.cronet.CronetResponseParser;
import app.cronet.CronetTransferFailure;
import app.cronet.CronetUploadRequest;
import app.cronet.Failure;
import cronet.FallbackOutcome;
import app.cronet.HttpProtocol;
import cronet.RetryOutcome;
import app.cronet.UploadResponseParser;

import app.camera.CameraDispatchTask;
import common.Unreachable;

import dispatch.DispatchPolicy;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

/**
 * Only one answer goes to each MethodChannel.Result. Work that starts in a Cronet callback is
 * posted to mainHandler before it answers, and nothing is answered once disposed is set.
 */
public final class FastMediaTransferPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Transfer ids and upload session tokens must match this: one or more ASCII letters, digits,
     * underscores or hyphens.
     */
    public static final Regex SAFE_TOKEN_PATTERN;
    /**
     * The x-chunk-index header must be 0 or a number of up to ten digits with no leading zero.
     */
    public static final Regex NUMERIC_PATTERN;
    public static final Regex SHA256_PATTERN;
    /**
     * Used only in debuggable builds, to accept private IPv4 literals as hosts; each of its four
     * groups can be up to three digits, so values above 255 are rejected later.
     */
    public static final Regex IPV4_PATTERN;
    /**
     * Allowed header names, lower case, for uploadChunk; toHeaders rejects the whole header map if
     * any name is outside this set.
     */
    public static final Set<String> UPLOAD_HEADERS;
    public static final Set<String> DOWNLOAD_HEADERS;
    /**
     * The application context, so the plugin does not keep a shorter-lived context such as an
     * activity alive.
     */
    public final Context appContext;
    /**
     * Holds the fastMediaCronetEnabled flag that setFastMediaCronetEnabled writes and that
     * isCronetEnabled and getCapabilities read.
     */
    public final SharedPreferences preferences;
    /**
     * Cronet callbacks run on the engine's executor, so results and dispatch tasks are posted
     * through this handler to the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final CronetMediaEngine cronetSupport;
    public final DispatchPolicy dispatcher;
    /**
     * Set once by dispose. After that, onMethodCall refuses calls and reportTransferResult and
     * succeed deliver nothing.
     */
    public final AtomicBoolean disposed = new AtomicBoolean(false);
    /**
     * Only read in this class: dispose posts its final task only while this is still false.
     */
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public final MethodChannel channel;
    /**
     * Its cache holds the in-flight upload request for each transfer id from start until a
     * terminal callback removes it.
     */
    public final UploadResponseParser chunkUploader;
    /**
     * Its cache holds the in-flight download request for each transfer id, as for chunkUploader.
     */
    public final CronetResponseParser rangeDownloader;

    public FastMediaTransferPlugin(final Context applicationContext, final io.flutter.plugin.common.BinaryMessenger messenger) {
        super();
        // appContext is set before anything that reads it, because preferences, the engine and
        // later path checks all depend on it.
        appContext = applicationContext.getApplicationContext();
        preferences = appContext.getSharedPreferences("fenrerix_fast_media_transfer", Context.MODE_PRIVATE);
        cronetSupport = new CronetMediaEngine(appContext);
        final Object policyDefaults = DispatchPolicy.DEFAULTS;
        new LinkedHashSet<>(Arrays.asList(408, 425, 429, 500, 502, 503, 504));
        dispatcher = new DispatchPolicy(2);
        channel = new MethodChannel(messenger, "app.fenrerix.app/fast_media_transfer");
        // The downloader and uploader share this one logger and the engine built above.
        final RequestLogger requestLogger = new RequestLogger(1);
        chunkUploader = new UploadResponseParser(cronetSupport, requestLogger);
        rangeDownloader = new CronetResponseParser(cronetSupport, requestLogger);
        // Registered last, once every field is set, so no channel call can reach a half-built
        // plugin.
        channel.setMethodCallHandler(this);
    }

    @Override
    public final void onMethodCall(final MethodCall call, final MethodChannel.Result result) {
        // Once dispose has run, every method name gets the same PLUGIN_DISPOSED error, including
        // unknown ones.
        if (disposed.get()) {
            ((MethodChannel.Result) result).error("PLUGIN_DISPOSED", "Fast media transport is unavailable.", null);
            return;
        }
        final String methodName = call.method;
        if (methodName != null) {
            switch (methodName) {
                case "cancel" -> {
                    // The id is trimmed and must be 1 to 128 token characters. An id with no live
                    // request in either cache is not an error: it is answered with cancelled
                    // false.
                    final String transferId = toTransferId(call.argument("transferId"));
                    if (transferId == null) {
                        ((MethodChannel.Result) result).error("INVALID_TRANSFER_ID", "Transfer ID is invalid.", null);
                        return;
                    }
                    // a stored job can never be used as a cancellable job here
                    if (chunkUploader.cache.get(transferId) != null) {
                        // Cancelling the Cronet request also makes its onCanceled callback fire
                        // later. That callback goes through the transfer's own reported flag, so
                        // the original upload or download call gets its answer there, separately
                        // from this reply.
                        cancelJob(chunkUploader.cache.get(transferId), result); return;
                    }
                    if (rangeDownloader.cache.get(transferId) != null) {
                        cancelJob(rangeDownloader.cache.get(transferId), result); return;
                    }
                    // Reached for unknown ids and for transfers that have already ended, because
                    // every terminal callback removes its request from the cache.
                    final Map response = Collections.singletonMap("cancelled", Boolean.FALSE);
                    ((MethodChannel.Result) result).success(response);
                    return;
                }
                case "setFastMediaCronetEnabled" -> {
                    // Any value other than Boolean.TRUE, including a missing argument, turns the
                    // flag off.
                    final boolean enabled = Boolean.TRUE.equals(call.argument("enabled"));
                    preferences.edit().putBoolean("fastMediaCronetEnabled", enabled).apply();
                    // Replies with the capabilities read after the write, so the caller sees the
                    // new requestedEnabled and effectiveEnabled values.
                    final Map capabilities = getCapabilities();
                    ((MethodChannel.Result) result).success(capabilities);
                    return;
                }
                case "getNetworkQuality" -> {
                    // no estimates are kept; only the engine lock is taken
                    synchronized (cronetSupport.streamCallbackFactory) {
                    }
                    // All three estimates are always null; only effectiveEnabled carries
                    // information.
                    final Map quality = new LinkedHashMap();
                    quality.put("httpRttMs", null);
                    quality.put("transportRttMs", null);
                    quality.put("downstreamKbps", null);
                    final LinkedHashMap response = new LinkedHashMap(quality);
                    response.put("effectiveEnabled", isCronetEnabled());
                    ((MethodChannel.Result) result).success(response);
                    return;
                }
                case "downloadRange" -> {
                    // When the flag is off or no Cronet provider is listed, the call is answered
                    // through a task posted to the main thread with the reason text below, and no
                    // transfer is started.
                    if (!isCronetEnabled()) {
                        final MethodChannel.Result callback = (MethodChannel.Result) result;
                        final CameraDispatchTask unavailable = new CameraDispatchTask(5, callback, "cronet_disabled_or_unavailable");
                        mainHandler.post(new DispatchRunnable(this, unavailable, 8, false));
                        return;
                    }
                    final String transferId = toTransferId(call.argument("transferId"));
                    final String url = toUrl(call.argument("url"));
                    final File destination = toFile(call.argument("destinationPath"), false);
                    // toLong accepts only Long or Integer values, so a fractional or string offset
                    // fails validation here.
                    final Long offset = toLong(call.argument("offset"));
                    final Long expectedTotalBytes = toLong(call.argument("expectedTotalBytes"));
                    final LinkedHashMap<String, String> headers = toHeaders(call.argument("headers"), false);
                    // All checks together: offset at least 0, at least one byte to fetch, and a
                    // total of at most 8589934592 bytes (8 GiB). For example, offset 1000 with
                    // total 5000 passes, while offset 5000 with total 5000 does not.
                    if (transferId != null && url != null && destination != null && offset != null
                            && expectedTotalBytes != null && offset >= 0L && expectedTotalBytes > offset
                            && expectedTotalBytes <= 8589934592L && headers != null) {
                        final File parentFile = destination.getParentFile();
                        // A missing parent directory is created first. An error is returned only
                        // if it is still absent and mkdirs fails.
                        if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                            ((MethodChannel.Result) result).error("DOWNLOAD_DIRECTORY_UNAVAILABLE",
                                    "Download destination is unavailable.", null);
                            return;
                        }
                        try {
                            if (offset != 0L) {
                                // resuming needs a local prefix of exactly the requested offset
                                if (!(destination.isFile() && destination.length() == offset)) {
                                    ((MethodChannel.Result) result).error("DOWNLOAD_RESUME_MISMATCH",
                                            "Download resume offset does not match the local prefix.", null);
                                    return;
                                }
                            } else {
                                // A fresh download truncates any existing file to zero, so old
                                // bytes past the new data cannot stay at the end of the file.
                                try (RandomAccessFile randomAccessFile = new RandomAccessFile(destination, "rw")) {
                                    randomAccessFile.setLength(0L);
                                }
                            }
                        } catch (final Throwable t) {
                            ((MethodChannel.Result) result).error("DOWNLOAD_DESTINATION_UNAVAILABLE",
                                    "Download destination is unavailable.", null);
                            return;
                        }
                        // Every download starts on HTTP/3; other protocols are reached only
                        // through the retry action reportTransferResult may invoke.
                        runRangeDownload(new CronetDownloadRequest(transferId, url, destination, offset,
                                expectedTotalBytes, headers), HttpProtocol.HTTP3, (MethodChannel.Result) result);
                        return;
                    }
                    ((MethodChannel.Result) result).error("INVALID_DOWNLOAD_REQUEST", "Download range request is invalid.",
                            null);
                    return;
                }
                case "getCapabilities" -> {
                    final Map capabilities = getCapabilities();
                    ((MethodChannel.Result) result).success(capabilities);
                    return;
                }
                case "uploadChunk" -> {
                    if (!isCronetEnabled()) {
                        final MethodChannel.Result callback = (MethodChannel.Result) result;
                        final CameraDispatchTask unavailable = new CameraDispatchTask(5, callback, "cronet_disabled_or_unavailable");
                        mainHandler.post(new DispatchRunnable(this, unavailable, 8, false));
                        return;
                    }
                    final String transferId = toTransferId(call.argument("transferId"));
                    final String url = toUrl(call.argument("url"));
                    // With true, the file must already exist as a non-empty regular file inside an
                    // app storage directory.
                    final File file = toFile(call.argument("filePath"), true);
                    final Long offset = toLong(call.argument("offset"));
                    final Long length = toLong(call.argument("length"));
                    final Long totalBytes = toLong(call.argument("totalBytes"));
                    final LinkedHashMap<String, String> headers = toHeaders(call.argument("headers"), true);
                    final String requestedMethod = call.argument("method");
                    // A missing method defaults to PUT. The value is trimmed and upper-cased, so "
                    // put " is accepted, but any other method falls to INVALID_UPLOAD_REQUEST.
                    final String trimmedMethod =
                            StringsKt.trim(requestedMethod == null ? "PUT" : requestedMethod).toString();
                    final String httpMethod = trimmedMethod.toUpperCase(Locale.US);
                    if (transferId != null && url != null && file != null && offset != null && length != null
                            && totalBytes != null) {
                        // Chunk length must be 1 to 16777216 bytes (16 MiB), and the declared
                        // total must be at most 8 GiB.
                        if (1L <= length && length < 16777217L && totalBytes <= 8589934592L) {
                            // The declared total must equal the file's current size, and the chunk
                            // must lie fully inside it: with offset 4000000, length 1000000 and
                            // total 5000000, the last byte read is 4999999.
                            if (totalBytes == file.length() && offset >= 0L && offset <= totalBytes
                                    && length <= totalBytes - offset && headers != null && httpMethod.equals("PUT")) {
                                String session = headers.get("x-upload-session");
                                if (session == null) {
                                    session = "";
                                }
                                final String chunkIndexHeader = headers.get("x-chunk-index");
                                final String chunkIndex = chunkIndexHeader == null ? "" : chunkIndexHeader;
                                final String chunkShaHeader = headers.get("x-chunk-sha256");
                                final String chunkSha = chunkShaHeader == null ? "" : chunkShaHeader;
                                final String contentRangeHeader = headers.get("content-range");
                                final String contentRange = contentRangeHeader == null ? "" : contentRangeHeader;
                                // A missing header becomes an empty string, which then fails the
                                // pattern checks below, so each of these four headers is in effect
                                // required.
                                final int sessionLength = session.length();
                                // content-range must match the arguments exactly: offset 0, length
                                // 1048576 and total 5000000 require "bytes 0-1048575/5000000",
                                // where the end is offset plus length minus 1.
                                if (1 <= sessionLength && sessionLength < 129 && SAFE_TOKEN_PATTERN.matches(session)
                                        && NUMERIC_PATTERN.matches(chunkIndex) && SHA256_PATTERN.matches(chunkSha)
                                        && contentRange.equals("bytes " + offset + "-" + (offset + length - 1L)
                                        + "/" + totalBytes)) {
                                    // Upload also starts on HTTP/3 with the already-normalised
                                    // method and header map.
                                    runChunkUpload(new CronetUploadRequest(transferId, url, httpMethod, file, offset,
                                            length, totalBytes, headers), HttpProtocol.HTTP3, (MethodChannel.Result) result);
                                    return;
                                }
                            }
                        }
                    }
                    ((MethodChannel.Result) result).error("INVALID_UPLOAD_REQUEST", "Upload chunk request is invalid.",
                            null);
                    return;
                }
                // Unknown names leave the switch and fall through to notImplemented, the same as a
                // null method name.
                default -> {
                }
            }
        }
        ((MethodChannel.Result) result).notImplemented();
    }

    public final void dispose() {
        // compareAndSet makes teardown run once, even if dispose is called again or from several
        // threads.
        if (disposed.compareAndSet(false, true)) {
            // Detaching the handler first stops new calls from arriving while the live requests
            // are cancelled.
            channel.setMethodCallHandler(null);
            // The cache values are copied before cancelling, because the onCanceled callbacks
            // remove entries from these same caches.
            final Iterator iterator = new ArrayList(chunkUploader.cache.values()).iterator();
            while (iterator.hasNext()) {
                ((org.chromium.net.UrlRequest) iterator.next()).cancel();
            }
            final Iterator iterator2 = new ArrayList(rangeDownloader.cache.values()).iterator();
            while (iterator2.hasNext()) {
                ((org.chromium.net.UrlRequest) iterator2.next()).cancel();
            }
            // By the time those cancel callbacks run, disposed is already set, so
            // reportTransferResult drops their results.
            if (!finished.get()) {
                mainHandler.postDelayed(new IntTaskRunnable(this, 0, 1), 0L);
            }
        }
    }

    public final boolean isCronetEnabled() {
        // The stored flag alone is not enough: at least one Cronet provider must also be listed.
        return preferences.getBoolean("fastMediaCronetEnabled", false) && !cronetSupport.listProviders().isEmpty();
    }

    public final void runRangeDownload(final CronetDownloadRequest cronetDownloadRequest,
            final HttpProtocol httpProtocol, final MethodChannel.Result downloadCallback) {
        final CronetResponseParser downloader = rangeDownloader;
        // This flag is shared by every callback of this attempt and by the catch below, so only
        // the first of them reports a result.
        final AtomicBoolean reported = new AtomicBoolean(false);
        ByteBuffer.allocateDirect(65536);
        try {
            // The engine for the requested protocol comes from the downloader's engine. Any
            // exception thrown while building or starting the request is caught below.
            startRangeDownload(downloader.engine.engineFor(httpProtocol), cronetDownloadRequest, httpProtocol,
                    downloadCallback, reported);
        } catch (final Throwable t) {
            final String transferId = cronetDownloadRequest.transferId;
            // Only the exception's simple class name, cut to 80 characters, becomes the error
            // class; the message is not passed on.
            final Failure transferFailure = new Failure(new CronetTransferFailure(48, transferId,
                    truncate(t.getClass().getSimpleName(), 80), true));
            if (reported.compareAndSet(false, true)) {
                // The DownloadJob is passed as the action that reportTransferResult invokes when
                // it chooses to retry this request.
                final DownloadJob retry = new DownloadJob(cronetDownloadRequest, this, downloadCallback, 0);
                reportTransferResult(transferFailure.failure, httpProtocol, downloadCallback, retry);
            }
        }
    }

    public final void runChunkUpload(final CronetUploadRequest cronetUploadRequest, final HttpProtocol httpProtocol,
            final MethodChannel.Result downloadCallback) {
        final String transferId = cronetUploadRequest.transferId;
        final UploadResponseParser uploader = chunkUploader;
        final AtomicBoolean reported = new AtomicBoolean(false);
        final FileInputStream stream;
        final AtomicBoolean closed;
        final FileChannel fileChannel;
        try {
            // Opening the file and moving to the offset happen before any request exists, so a
            // failure here is reported directly, without checking the reported flag.
            stream = new FileInputStream(cronetUploadRequest.file);
            fileChannel = stream.getChannel();
            closed = new AtomicBoolean(false);
            fileChannel.position(cronetUploadRequest.offset);
        } catch (final Throwable t) {
            final Failure transferFailure = new Failure(
                    new CronetTransferFailure(16, transferId, truncate(t.getClass().getSimpleName(), 80), false));
            final DownloadJob retry = new DownloadJob(this, cronetUploadRequest, downloadCallback);
            reportTransferResult(transferFailure.failure, httpProtocol, downloadCallback, retry);
            return;
        }
        ByteBuffer.allocateDirect(32768);
        try {
            startChunkUpload(uploader.engine.engineFor(httpProtocol), cronetUploadRequest, fileChannel, httpProtocol,
                    downloadCallback, reported);
            // startChunkUpload has already copied the whole chunk into memory before it returns,
            // so the file stream can be closed at once while the request is still running.
            closed.set(true);
            stream.close();
        } catch (final Throwable t) {
            // closed prevents a second close when the exception came after the successful close
            // above.
            if (closed.compareAndSet(false, true)) {
                try {
                    stream.close();
                } catch (final IOException closeFailure) {
                    throw sneakyThrow(closeFailure);
                }
            }
            final Failure transferFailure = new Failure(new CronetTransferFailure(48, transferId,
                    truncate(t.getClass().getSimpleName(), 80), true));
            // The same reported flag guards this report, so an exception thrown after a callback
            // has already answered changes nothing.
            if (reported.compareAndSet(false, true)) {
                final DownloadJob retry = new DownloadJob(this, cronetUploadRequest, downloadCallback);
                reportTransferResult(transferFailure.failure, httpProtocol, downloadCallback, retry);
            }
        }
    }

    /**
     * Once the plugin is disposed, no result is delivered at all. A "cancelled" error class is
     * answered with the TRANSFER_CANCELLED error.
     */
    public final void reportTransferResult(final CronetTransferFailure failure, final HttpProtocol httpProtocol,
            final MethodChannel.Result downloadCallback, final Function0 actionCallback) {
        // The error class is also the reason text handed to the fallback task.
        final String errorClass = failure.errorClass;
        if (disposed.get()) {
            return;
        }
        if (errorClass.equals("cancelled")) {
            // A cancelled transfer, from a cancel call or from dispose, is not answered as a retry
            // or a failure. It goes through the success adapter posted to the main thread.
            final SuccessCallbackAdapter successCallbackAdapter = new SuccessCallbackAdapter(downloadCallback, 2);
            mainHandler.post(new DispatchRunnable(this, successCallbackAdapter, 8, false));
            return;
        }
        // unrecoverable failures are reported, HTTP/3 failures that allow it are retried, the rest fall back
        final Object outcome;
        if (!failure.retryable) {
            outcome = AbortOutcome.INSTANCE;
        } else if (httpProtocol == HttpProtocol.HTTP3 && failure.fallbackAllowed) {
            outcome = RetryOutcome.INSTANCE;
        } else {
            outcome = FallbackOutcome.INSTANCE;
        }
        if (outcome.equals(RetryOutcome.INSTANCE)) {
            // The retry action runs right away on the current thread, which is usually a Cronet
            // callback thread; only the final answers are posted to the main thread.
            actionCallback.invoke();
            return;
        }
        if (outcome.equals(FallbackOutcome.INSTANCE)) {
            // Fallback hands the caller only the error class, through the same task type used when
            // Cronet is disabled.
            final CameraDispatchTask fallbackTask = new CameraDispatchTask(5, downloadCallback, errorClass);
            mainHandler.post(new DispatchRunnable(this, fallbackTask, 8, false));
            return;
        }
        // An aborted transfer passes the whole failure record to the error task, not just its
        // class.
        final CameraDispatchTask failureTask = new CameraDispatchTask(6, downloadCallback, failure);
        mainHandler.post(new DispatchRunnable(this, failureTask, 8, false));
    }

    // Statuses worth another attempt (the set the constructor lists).
    private static final Set<Integer> RETRYABLE_STATUSES =
            new LinkedHashSet<>(Arrays.asList(408, 425, 429, 500, 502, 503, 504));
    /**
     * Three decimal numbers are required; startRangeDownload checks the header against this and
     * then against the exact expected range.
     */
    private static final java.util.regex.Pattern CONTENT_RANGE_PATTERN =
            java.util.regex.Pattern.compile("^bytes ([0-9]+)-([0-9]+)/([0-9]+)$", 66);

    private void cancelJob(final Object request, final MethodChannel.Result result) {
        ((org.chromium.net.UrlRequest) request).cancel();
        result.success(Collections.singletonMap("cancelled", Boolean.TRUE));
    }

    private static String header(final org.chromium.net.UrlResponseInfo info, final String name) {
        // Header names are matched without regard to case, and only the first value is returned.
        // The result is null when the header is absent or has no values.
        for (final Map.Entry<String, List<String>> entry : info.getAllHeaders().entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    private static String transport(final HttpProtocol httpProtocol) {
        // Every protocol other than HTTP3 is reported as CRONET_HTTP2.
        return httpProtocol == HttpProtocol.HTTP3 ? "CRONET_HTTP3" : "CRONET_HTTP2";
    }

    /** One failed attempt: the same path as a failure before the request (retry over HTTP/2, fall back, or fail). */
    private void failTransfer(final String transferId, final String errorClass, final boolean retryable,
            final HttpProtocol httpProtocol, final MethodChannel.Result callback, final AtomicBoolean reported,
            final Function0 retry) {
        // Only the first report of an attempt goes through. A later onCanceled caused by this
        // attempt's own r.cancel() is silently dropped.
        if (reported.compareAndSet(false, true)) {
            reportTransferResult(new CronetTransferFailure(48, transferId, truncate(errorClass, 80), retryable),
                    httpProtocol, callback, retry);
        }
    }

    private void succeed(final MethodChannel.Result callback, final AtomicBoolean reported, final Map response) {
        // Posts to the main thread because this runs on a Cronet executor thread, and the Flutter
        // Result is answered from the main thread.
        if (reported.compareAndSet(false, true) && !disposed.get()) {
            mainHandler.post(() -> callback.success(response));
        }
    }

    /**
     * GET of bytes offset..total-1; only a 206 whose content-range names exactly that range is written, appended to
     * the local prefix as it arrives, so a retry resumes from what is on disk.
     */
    private void startRangeDownload(final org.chromium.net.CronetEngine cronetEngine,
            final CronetDownloadRequest request, final HttpProtocol httpProtocol,
            final MethodChannel.Result callback, final AtomicBoolean reported) throws IOException {
        final String transferId = request.transferId;
        // This retry action is shared by every failure path of this attempt.
        final DownloadJob retry = new DownloadJob(request, this, callback, 0);
        // The file is opened without truncating. The caller has already made sure its length
        // equals the offset, or has cleared it when the offset is 0.
        final RandomAccessFile out = new RandomAccessFile(request.destination, "rw");
        out.seek(request.offset);
        // For offset 1000 and total 5000, the server must answer "bytes 1000-4999/5000".
        final String expectedRange = "bytes " + request.offset + "-" + (request.expectedTotalBytes - 1L) + "/"
                + request.expectedTotalBytes;
        final org.chromium.net.UrlRequest.Callback requestCallback = new org.chromium.net.UrlRequest.Callback() {
            // The absolute file position of the next write, starting at the offset; the bytes
            // received are written minus offset.
            long written = request.offset;

            // Closes the file on every terminal path. It is called before failTransfer or succeed,
            // so the file is closed before any retry reopens it.
            private void end(final org.chromium.net.UrlRequest r) {
                rangeDownloader.cache.remove(transferId, r);
                try {
                    out.close();
                } catch (final IOException ignored) {
                }
            }

            @Override
            public void onRedirectReceived(final org.chromium.net.UrlRequest r,
                    final org.chromium.net.UrlResponseInfo info, final String location) {
                // Redirects are never followed: the attempt fails and is not retryable, and the
                // cancel comes after the report so its onCanceled is dropped.
                end(r);
                failTransfer(transferId, "redirect_not_allowed", false, httpProtocol, callback, reported, retry);
                r.cancel();
            }

            @Override
            public void onResponseStarted(final org.chromium.net.UrlRequest r,
                    final org.chromium.net.UrlResponseInfo info) {
                final int status = info.getHttpStatusCode();
                final String contentRange = header(info, "content-range");
                // A server that ignores the range and returns 200 fails here as http_status_200. A
                // 206 whose range differs fails as content_range_mismatch, which is not retryable
                // because 206 is not in RETRYABLE_STATUSES.
                if (status != 206 || contentRange == null
                        || !CONTENT_RANGE_PATTERN.matcher(contentRange.trim()).matches()
                        || !contentRange.trim().equalsIgnoreCase(expectedRange)) {
                    end(r);
                    failTransfer(transferId, status == 206 ? "content_range_mismatch" : "http_status_" + status,
                            RETRYABLE_STATUSES.contains(status), httpProtocol, callback, reported, retry);
                    r.cancel();
                    return;
                }
                // One 64 KiB direct buffer is allocated per response and reused for every read
                // below.
                r.read(ByteBuffer.allocateDirect(65536));
            }

            @Override
            public void onReadCompleted(final org.chromium.net.UrlRequest r,
                    final org.chromium.net.UrlResponseInfo info, final ByteBuffer buffer) throws IOException {
                buffer.flip();
                // A positional write at written, which does not depend on the file pointer. For
                // example, 65536 bytes arriving at offset 1000 move written to 66536.
                written += out.getChannel().write(buffer, written);
                buffer.clear();
                // Stops as soon as more bytes arrive than the total declared in the request,
                // before the file grows any further.
                if (written > request.expectedTotalBytes) {
                    end(r);
                    failTransfer(transferId, "download_too_long", false, httpProtocol, callback, reported, retry);
                    r.cancel();
                    return;
                }
                r.read(buffer);
            }

            @Override
            public void onSucceeded(final org.chromium.net.UrlRequest r, final org.chromium.net.UrlResponseInfo info) {
                end(r);
                // A body that ends early, such as written 3000 against a total of 5000, is
                // reported as retryable download_truncated; the bytes already written stay on
                // disk.
                if (written != request.expectedTotalBytes) {
                    failTransfer(transferId, "download_truncated", true, httpProtocol, callback, reported, retry);
                    return;
                }
                final Map response = new LinkedHashMap();
                response.put("transferId", transferId);
                // For offset 1000 and total 5000, a full response gives bytesReceived 4000.
                response.put("bytesReceived", written - request.offset);
                response.put("totalBytes", request.expectedTotalBytes);
                response.put("destinationPath", request.destination.getPath());
                response.put("transport", transport(httpProtocol));
                response.put("statusCode", info.getHttpStatusCode());
                response.put("etag", header(info, "etag"));
                succeed(callback, reported, response);
            }

            @Override
            public void onFailed(final org.chromium.net.UrlRequest r, final org.chromium.net.UrlResponseInfo info,
                    final org.chromium.net.CronetException error) {
                end(r);
                // A network error is retryable, and its message becomes the error class, cut to 80
                // characters.
                failTransfer(transferId, error.getMessage(), true, httpProtocol, callback, reported, retry);
            }

            @Override
            public void onCanceled(final org.chromium.net.UrlRequest r, final org.chromium.net.UrlResponseInfo info) {
                end(r);
                // This is reached for user cancels and dispose. After this attempt's own
                // r.cancel() it is dropped, because reported is already set.
                failTransfer(transferId, "cancelled", false, httpProtocol, callback, reported, retry);
            }
        };
        final org.chromium.net.UrlRequest.Builder builder = cronetEngine.newUrlRequestBuilder(request.url,
                requestCallback, (java.util.concurrent.Executor) cronetSupport.streams).disableCache();
        // Headers arrive already lower-cased and limited to DOWNLOAD_HEADERS; range is not in that
        // set, so this method always sets it itself.
        for (final Object entry : request.headers.entrySet()) {
            builder.addHeader((String) ((Map.Entry) entry).getKey(), (String) ((Map.Entry) entry).getValue());
        }
        // An inclusive end byte: offset 1000 and total 5000 give "bytes=1000-4999".
        builder.addHeader("range", "bytes=" + request.offset + "-" + (request.expectedTotalBytes - 1L));
        final org.chromium.net.UrlRequest urlRequest = builder.build();
        // The request is stored before start(), so a cancel or dispose that comes at once can find
        // it.
        rangeDownloader.cache.put(transferId, urlRequest);
        urlRequest.start();
    }

    /** PUT of exactly length bytes from offset with the checked headers; any 2xx answer counts as accepted. */
    private void startChunkUpload(final org.chromium.net.CronetEngine cronetEngine, final CronetUploadRequest request,
            final FileChannel fileChannel, final HttpProtocol httpProtocol, final MethodChannel.Result callback,
            final AtomicBoolean reported) throws IOException {
        final String transferId = request.transferId;
        final DownloadJob retry = new DownloadJob(this, request, callback);
        // The int cast holds because length is at most 16777216. The whole chunk is held on the
        // heap and handed to Cronet as one upload body.
        final ByteBuffer chunk = ByteBuffer.allocate((int) request.length);
        // Reads until the buffer is full or the file ends. A file that shrank after validation
        // leaves bytes missing, and the IOException below is reported by runChunkUpload.
        while (chunk.hasRemaining() && fileChannel.read(chunk) >= 0) {
        }
        if (chunk.hasRemaining()) {
            throw new IOException("upload_chunk_short_read");
        }
        chunk.flip();
        final org.chromium.net.UrlRequest.Callback requestCallback = new org.chromium.net.UrlRequest.Callback() {
            // The status is saved when the response starts, but judged only in onSucceeded, after
            // the body has been read.
            int status;

            @Override
            public void onRedirectReceived(final org.chromium.net.UrlRequest r,
                    final org.chromium.net.UrlResponseInfo info, final String location) {
                chunkUploader.cache.remove(transferId, r);
                failTransfer(transferId, "redirect_not_allowed", false, httpProtocol, callback, reported, retry);
                r.cancel();
            }

            @Override
            public void onResponseStarted(final org.chromium.net.UrlRequest r,
                    final org.chromium.net.UrlResponseInfo info) {
                status = info.getHttpStatusCode();
                // The response body is read only so the request can finish; its bytes are never
                // used.
                r.read(ByteBuffer.allocateDirect(32768));
            }

            @Override
            public void onReadCompleted(final org.chromium.net.UrlRequest r,
                    final org.chromium.net.UrlResponseInfo info, final ByteBuffer buffer) {
                // Each read is thrown away by clearing the buffer and reusing it for the next
                // read.
                buffer.clear();
                r.read(buffer);
            }

            @Override
            public void onSucceeded(final org.chromium.net.UrlRequest r, final org.chromium.net.UrlResponseInfo info) {
                chunkUploader.cache.remove(transferId, r);
                // Any status outside 200 to 299 fails. Only those in RETRYABLE_STATUSES, such as
                // 503, may be retried; a 404 is final.
                if (status < 200 || status > 299) {
                    failTransfer(transferId, "http_status_" + status, RETRYABLE_STATUSES.contains(status), httpProtocol,
                            callback, reported, retry);
                    return;
                }
                final Map response = new LinkedHashMap();
                response.put("transferId", transferId);
                response.put("statusCode", status);
                response.put("offset", request.offset);
                response.put("length", request.length);
                response.put("transport", transport(httpProtocol));
                // These response headers are returned as-is and are null when the server does not
                // send them.
                response.put("uploadOffset", header(info, "upload-offset"));
                response.put("chunkAccepted", header(info, "x-chunk-accepted"));
                response.put("uploadComplete", header(info, "x-upload-complete"));
                response.put("etag", header(info, "etag"));
                succeed(callback, reported, response);
            }

            @Override
            public void onFailed(final org.chromium.net.UrlRequest r, final org.chromium.net.UrlResponseInfo info,
                    final org.chromium.net.CronetException error) {
                // As for downloads, a network error is retryable and its message becomes the error
                // class.
                chunkUploader.cache.remove(transferId, r);
                failTransfer(transferId, error.getMessage(), true, httpProtocol, callback, reported, retry);
            }

            @Override
            public void onCanceled(final org.chromium.net.UrlRequest r, final org.chromium.net.UrlResponseInfo info) {
                chunkUploader.cache.remove(transferId, r);
                failTransfer(transferId, "cancelled", false, httpProtocol, callback, reported, retry);
            }
        };
        final org.chromium.net.UrlRequest.Builder builder = cronetEngine.newUrlRequestBuilder(request.url,
                requestCallback, (java.util.concurrent.Executor) cronetSupport.streams).disableCache()
                .setHttpMethod(request.method)
                .setUploadDataProvider(org.chromium.net.UploadDataProviders.create(chunk),
                        (java.util.concurrent.Executor) cronetSupport.streams);
        // The required content-range and chunk headers were checked against the arguments in
        // onMethodCall and are sent exactly as stored.
        for (final Object entry : request.headers.entrySet()) {
            builder.addHeader((String) ((Map.Entry) entry).getKey(), (String) ((Map.Entry) entry).getValue());
        }
        final org.chromium.net.UrlRequest urlRequest = builder.build();
        // Stored before start() so that cancel and dispose can reach the request.
        chunkUploader.cache.put(transferId, urlRequest);
        urlRequest.start();
    }

    public static Long toLong(final Object o) {
        // Values that arrive from the channel as Integer are widened. Any other type, including
        // null, gives null, and the caller treats that as invalid.
        if (o instanceof Long) {
            return (Long) o;
        }
        if (o instanceof Integer) {
            return ((long) ((Number) o).intValue());
        }
        return null;
    }

    public final String toUrl(final Object o) {
        final String s = o instanceof String ? (String) o : null;
        if (s != null) {
            // The URL is trimmed and must be 1 to 2048 characters. A string that URI cannot parse
            // is caught and gives null.
            final String trimmed = StringsKt.trim(s).toString();
            final int length = trimmed.length();
            if (1 <= length && length < 2049) {
                try {
                    final URI uri = new URI(trimmed);
                    final String host = uri.getHost();
                    if (host != null) {
                        final Locale us = Locale.US;
                        final String lowerHost = host.toLowerCase(us);
                        String lowerCase = null;
                        final String scheme = uri.getScheme();
                        if (scheme != null) {
                            lowerCase = scheme.toLowerCase(us);
                        }
                        final int port = uri.getPort();
                        // Only https is accepted, with no user info, no fragment and the default
                        // port. For example, port 8443 is rejected, while an explicit :443 passes.
                        if ("https".equals(lowerCase) && uri.getRawUserInfo() == null && uri.getRawFragment() == null
                                && (port == -1 || port == 443) && this.isAllowedHost(lowerHost)) {
                            // The ASCII form is returned, so non-ASCII characters in the URL are
                            // percent-encoded before Cronet sees it.
                            return uri.toASCIIString();
                        }
                    }
                } catch (final Throwable t) {
                    return null;
                }
            }
        }
        return null;
    }

    public final boolean isAllowedHost(final String s) {
        // The host is already lower-cased. The fixed media domain and its subdomains are accepted
        // in every build.
        if (!s.equals("media.example")) {
            if (!s.endsWith(".media.example")) {
                // Local and private hosts are accepted only when the app is built debuggable; in
                // other builds the method reaches the final false.
                if ((appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    if (s.equals("localhost")) {
                        return true;
                    }
                    if (s.endsWith(".internal")) {
                        return true;
                    }
                    final Matcher matcher = IPV4_PATTERN.toPattern().matcher(s);
                    if (matcher.matches()) {
                        // the four captured octets, without the whole match
                        final ArrayList<Integer> octets = new ArrayList<>(matcher.groupCount());
                        for (int group = 1; group <= matcher.groupCount(); group++) {
                            octets.add(Integer.parseInt(matcher.group(group)));
                        }
                        for (final int octet : octets) {
                            if (octet < 0 || octet >= 256) {
                                return false;
                            }
                        }
                        if (octets.get(0) == 10) {
                            return true;
                        }
                        if (octets.get(0) == 172 && 16 <= octets.get(1) && octets.get(1) < 32) {
                            return true;
                        }
                        // && binds tighter than ||, so this accepts 192.168.x.x or any address
                        // that starts with 127.
                        if (octets.get(0) == 192 && octets.get(1) == 168 || octets.get(0) == 127) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * b chooses the upload allowlist. Any single bad entry rejects the whole map, and null then
     * means the request is invalid.
     */
    public static LinkedHashMap<String, String> toHeaders(final Object o, final boolean b) {
        final Map map = o instanceof Map ? (Map) o : null;
        // More than 16 headers, or an argument that is not a Map, gives null.
        if (map != null && map.size() <= 16) {
            final Set<String> allowed = b ? UPLOAD_HEADERS : DOWNLOAD_HEADERS;
            final LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
            for (final Object item : map.entrySet()) {
                final Map.Entry entry = (Map.Entry) item;
                final Object key = entry.getKey();
                final Object value = entry.getValue();
                if (!(key instanceof String)) {
                    return null;
                }
                final String name = StringsKt.trim((String) key).toString();
                if (!(value instanceof String)) {
                    return null;
                }
                final String text = StringsKt.trim((String) value).toString();
                final String lowerName = name.toLowerCase(Locale.US);
                // Values are trimmed, must not be empty and must be at most 8192 characters long.
                if (!allowed.contains(lowerName) || text.length() == 0 || text.length() > 8192) {
                    return null;
                }
                // A carriage return or line feed anywhere in a value rejects the map, so no extra
                // header lines can be added through a value.
                if (text.indexOf('\r') >= 0) {
                    return null;
                }
                if (text.indexOf('\n') >= 0) {
                    return null;
                }
                // Names are compared after trimming and lower-casing, so "Authorization" and
                // "authorization " together count as a duplicate.
                if (linkedHashMap.containsKey(lowerName)) {
                    return null;
                }
                linkedHashMap.put(lowerName, text);
            }
            // Uploads must carry a content-type header; downloads have no required header.
            if (b && !linkedHashMap.containsKey("content-type")) {
                return null;
            }
            return linkedHashMap;
        }
        return null;
    }

    public final File toFile(final Object o, final boolean b) {
        final String s = o instanceof String ? (String) o : null;
        if (s == null) {
            return null;
        }
        final String trimmed = StringsKt.trim(s).toString();
        final int length = trimmed.length();
        // Paths must be 1 to 4096 characters after trimming.
        if (1 > length || length >= 4097) {
            return null;
        }
        try {
            // Canonicalising resolves ".." and symbolic links before the directory check below, so
            // "files/../../x" cannot get out of an allowed root.
            final File canonicalFile = new File(trimmed).getCanonicalFile();
            final File[] array = { appContext.getFilesDir(), appContext.getCacheDir(), appContext.getNoBackupFilesDir(),
                    appContext.getExternalCacheDir(), appContext.getExternalFilesDir(null) };
            final ArrayList<File> list = new ArrayList<>();
            for (final File root : array) {
                // External storage directories can be null when no such storage is mounted, and
                // those roots are skipped.
                if (root != null) {
                    list.add(root);
                }
            }
            final ArrayList<File> list2 = new ArrayList<>(list.size());
            for (final File root : list) {
                list2.add(root.getCanonicalFile());
            }
            for (final File file : list2) {
                if (canonicalFile.getPath().equals(file.getPath())
                        || canonicalFile.getPath().startsWith(file.getPath() + File.separator)) {
                    // A directory is never accepted. A file that does not exist yet is accepted
                    // when b is false, for download destinations.
                    if (canonicalFile.exists() && !canonicalFile.isFile()) {
                        return null;
                    }
                    if (b) {
                        if (!canonicalFile.isFile()) {
                            return null;
                        }
                        // Upload sources must be non-empty regular files, which also fits the rule
                        // that a chunk has at least one byte.
                        if (canonicalFile.length() <= 0L) {
                            return null;
                        }
                    }
                    return canonicalFile;
                }
            }
        } catch (final Throwable t) {
            // Any exception, such as an IOException during canonicalisation, gives null.
            return null;
        }
        return null;
    }

    public static String toTransferId(final Object o) {
        final String s = o instanceof String ? (String) o : null;
        if (s != null) {
            // The returned id is the trimmed form, and both caches are keyed by it.
            final String trimmed = StringsKt.trim(s).toString();
            final int length = trimmed.length();
            if (1 <= length && length < 129 && SAFE_TOKEN_PATTERN.matches(trimmed)) {
                return trimmed;
            }
        }
        return null;
    }

    public final Map getCapabilities() {
        final List providers = cronetSupport.listProviders();
        final boolean requestedEnabled = preferences.getBoolean("fastMediaCronetEnabled", false);
        // This is worked out the same way as isCronetEnabled, but from the provider list read once
        // above.
        final boolean effectiveEnabled = preferences.getBoolean("fastMediaCronetEnabled", false) && !providers.isEmpty();
        final boolean cronetAvailable = !providers.isEmpty();
        // Providers are copied into a new list before being placed in the reply.
        final ArrayList providerNames = new ArrayList(providers.size());
        final Iterator iterator = providers.iterator();
        while (iterator.hasNext()) {
            providerNames.add(iterator.next());
        }
        final Map capabilities = new LinkedHashMap();
        capabilities.put("featureFlag", "fastMediaCronetEnabled");
        capabilities.put("requestedEnabled", requestedEnabled);
        capabilities.put("effectiveEnabled", effectiveEnabled);
        capabilities.put("cronetAvailable", cronetAvailable);
        capabilities.put("providers", providerNames);
        // The transport list is fixed and does not depend on which providers are listed.
        capabilities.put("transports", Arrays.asList("CRONET_HTTP3", "CRONET_HTTP2", "CURRENT_HTTP_CLIENT"));
        capabilities.put("mediaOnly", Boolean.TRUE);
        capabilities.put("googlePlayServicesRequired", Boolean.FALSE);
        capabilities.put("certificatePinningConfigured", Boolean.FALSE);
        // Reports the same debuggable-build check that isAllowedHost uses for local and private
        // hosts.
        capabilities.put("debugPrivateHostsAllowed",
                (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        capabilities.put("fallback", "CURRENT_HTTP_CLIENT");
        return capabilities;
    }

    // keeps at most the first maxLength characters
    private static String truncate(final String value, final int maxLength) {
        // A 100-character error class keeps its first 80 characters; shorter values are returned
        // unchanged.
        return value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // Because of type erasure, the cast does nothing at run time, so a checked exception is
        // thrown without being declared. The RuntimeException return type lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }

    static {
        SAFE_TOKEN_PATTERN = new Regex("^[A-Za-z0-9_-]+$");
        // Allows up to ten digits and no leading zeros, so "07" fails while "0" and "1234567890"
        // pass.
        NUMERIC_PATTERN = new Regex("^(0|[1-9][0-9]{0,9})$");
        // Exactly 64 hexadecimal characters, in either case.
        SHA256_PATTERN = new Regex("^[A-Fa-f0-9]{64}$");
        IPV4_PATTERN = new Regex("^([0-9]{1,3})\\.([0-9]{1,3})\\.([0-9]{1,3})\\.([0-9]{1,3})$");
        // content-range, x-chunk-index, x-chunk-sha256 and x-upload-session are listed here
        // because onMethodCall requires and checks them.
        UPLOAD_HEADERS = new LinkedHashSet<>(Arrays.asList("authorization", "content-type", "content-range",
                "if-match", "x-chunk-index", "x-chunk-sha256", "x-upload-session"));
        // range is missing from this set on purpose, so a caller cannot send it;
        // startRangeDownload adds it from the offset and total.
        DOWNLOAD_HEADERS = new LinkedHashSet<>(Arrays.asList("authorization", "if-match", "x-media-access-token"));
    }
}
