/*
 * Holds one chunk of a resumable upload, a byte range of a local file to send with PUT plus
 * headers. It validates the chunk when built, with equality, hashing and text form over all eight
 * fields. Construction succeeds only if the transfer id is non-blank, the method is exactly PUT,
 * and the range starting at offset for length bytes lies inside totalBytes.
 */
package app.cronet;

import app.camera.StringHelpers;

import common.HashCombiner;

import kotlin.text.StringsKt;

import java.io.File;
import java.util.LinkedHashMap;

public final class CronetUploadRequest {
    public final String transferId;
    public final String url;
    public final String method;
    public final File file;
    public final long offset;
    public final long length;
    public final long totalBytes;
    public final LinkedHashMap headers;

    public CronetUploadRequest(String transferId, String url, String method, File file, long offset, long length,
            long totalBytes, LinkedHashMap headers) {
        this.transferId = transferId;
        this.url = url;
        this.method = method;
        this.file = file;
        this.offset = offset;
        this.length = length;
        this.totalBytes = totalBytes;
        this.headers = headers;
        if (StringsKt.isBlank(transferId)) {
            throw new IllegalArgumentException("transfer_id_required");
        }
        // The comparison is case-sensitive, so put or Put is rejected. A null method throws
        // NullPointerException here instead.
        if (!method.equals("PUT")) {
            throw new IllegalArgumentException("upload_method_must_be_idempotent");
        }
        // Offset may be zero, but length and total must be positive, so an empty chunk or an empty
        // file is refused.
        if (offset < 0L || length <= 0L || totalBytes <= 0L) {
            throw new IllegalArgumentException("upload_range_invalid");
        }
        // Subtracting rather than adding keeps large longs from overflowing. With total 1000 and
        // offset 900, length 100 passes and 101 fails. Offset 1000 leaves room for no byte, so any
        // positive length fails.
        if (offset > totalBytes || length > totalBytes - offset) {
            throw new IllegalArgumentException("upload_range_outside_file");
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof CronetUploadRequest) {
                CronetUploadRequest other = (CronetUploadRequest) o;
                if (transferId.equals(other.transferId) && url.equals(other.url) && method.equals(other.method)
                        && file.equals(other.file) && offset == other.offset && length == other.length
                        && totalBytes == other.totalBytes && headers.equals(other.headers)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with factor 31, over the same fields equals
        // compares, and adds headers last with no multiply.
        int hash = HashCombiner.combine(HashCombiner.combine(transferId.hashCode() * 31, 31, url), 31, method);
        int withFile = (file.hashCode() + hash) * 31;
        int withOffset = StringHelpers.combineHash(offset, withFile, 31);
        int withLength = StringHelpers.combineHash(length, withOffset, 31);
        int withTotal = StringHelpers.combineHash(totalBytes, withLength, 31);
        return headers.hashCode() + withTotal;
    }

    @Override
    public final String toString() {
        return StringHelpers.startBuilder("CronetUploadRequest(transferId=", transferId, ", url=", url,
                ", method=").append(method).append(", file=")
                .append(file).append(", offset=").append(offset).append(", length=").append(length)
                .append(", totalBytes=").append(totalBytes)
                .append(", headers=").append(headers).append(")").toString();
    }
}
