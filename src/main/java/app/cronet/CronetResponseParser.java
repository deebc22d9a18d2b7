/*
 * Pairs a media engine with a concurrent map created empty for each instance. Its class
 * initializer builds a status-code set, a header-name set and a Content-Range pattern.
 */
package app.cronet;

import kotlin.collections.SetsKt;

import kotlin.jvm.internal.Intrinsics;

import logging.RequestLogger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class CronetResponseParser {
    public final CronetMediaEngine engine;
    public final ConcurrentHashMap cache;

    static {
        SetsKt.setOf(new Integer[]{408, 425, 429, 500, 502, 503, 504});
        SetsKt.setOf(new String[]{"accept-ranges", "content-encoding", "content-length", "content-range", "etag"});
        // Flags 66 combine CASE_INSENSITIVE and UNICODE_CASE. A value such as bytes 0-499/1000
        // matches whole and yields start, end and total.
        Intrinsics.checkNotNullExpressionValue(Pattern.compile("^bytes ([0-9]+)-([0-9]+)/([0-9]+)$", 66),
                "compile(...)");
    }

    public CronetResponseParser(CronetMediaEngine engine, RequestLogger logger) {
        this.engine = engine;
        cache = new ConcurrentHashMap<>();
    }
}
