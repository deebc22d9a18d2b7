/*
 * Pairs a media engine with a concurrent map created empty for each instance. Its class
 * initializer builds a set of lower-case upload response header names.
 */
package app.cronet;

import kotlin.collections.SetsKt;

import logging.RequestLogger;

import java.util.concurrent.ConcurrentHashMap;

public final class UploadResponseParser {
    public final CronetMediaEngine engine;
    public final ConcurrentHashMap cache;

    static {
        SetsKt.setOf(new String[]{"content-length", "content-range", "etag", "upload-offset",
                "x-chunk-accepted", "x-upload-complete"});
    }

    public UploadResponseParser(CronetMediaEngine engine, RequestLogger logger) {
        this.engine = engine;
        cache = new ConcurrentHashMap<>();
    }
}
