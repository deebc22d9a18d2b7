/*
 * Holds the parameters of one resumable download and checks them when it is built, with
 * value-style equality, hashing and text form over all six fields. A request is accepted only if
 * the transfer id has non-blank text, the offset is zero or more, and the expected total is
 * strictly greater than the offset. So every request that exists still has at least one byte left
 * to fetch.
 */
package app.cronet;

import app.camera.StringHelpers;

import common.HashCombiner;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import java.io.File;
import java.util.Map;

public final class CronetDownloadRequest {
    public final String transferId;
    public final String url;
    public final File destination;
    public final long offset;
    /**
     * Must end up strictly above offset. The constructor compares the two only after both are
     * assigned.
     */
    public final long expectedTotalBytes;
    public final Map headers;

    public CronetDownloadRequest(String transferId, String url, File destination, long offset,
            long expectedTotalBytes, Map headers) {
        this.transferId = transferId;
        this.url = url;
        this.destination = destination;
        this.offset = offset;
        this.expectedTotalBytes = expectedTotalBytes;
        this.headers = headers;
        // The fields are assigned before validation, but a throw here means the caller never gets
        // the object. The blank check treats whitespace-only ids such as "  " as missing.
        if (StringsKt.isBlank(transferId)) {
            throw new IllegalArgumentException("transfer_id_required");
        }
        if (offset < 0L) {
            throw new IllegalArgumentException("download_offset_invalid");
        }
        // Equal values are refused too. For example, offset 100 with total 100 throws, while total
        // 101 passes with one byte remaining.
        if (expectedTotalBytes <= offset) {
            throw new IllegalArgumentException("download_total_invalid");
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CronetDownloadRequest)) {
            return false;
        }
        CronetDownloadRequest other = (CronetDownloadRequest) o;
        if (!Intrinsics.areEqual(transferId, other.transferId)) {
            return false;
        }
        if (!Intrinsics.areEqual(url, other.url)) {
            return false;
        }
        if (!Intrinsics.areEqual(destination, other.destination)) {
            return false;
        }
        if (offset != other.offset) {
            return false;
        }
        if (expectedTotalBytes != other.expectedTotalBytes) {
            return false;
        }
        if (!Intrinsics.areEqual(headers, other.headers)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with factor 31, over the same fields that equals
        // compares, so equal requests hash alike. Headers are added last with no further multiply.
        int hash = HashCombiner.combine(transferId.hashCode() * 31, 31, url);
        int withDestination = (destination.hashCode() + hash) * 31;
        int withOffset = StringHelpers.combineHash(offset, withDestination, 31);
        int withTotal = StringHelpers.combineHash(expectedTotalBytes, withOffset, 31);
        return headers.hashCode() + withTotal;
    }

    @Override
    public final String toString() {
        return StringHelpers.startBuilder("CronetDownloadRequest(transferId=", transferId, ", url=", url,
                ", destination=").append(destination)
                .append(", offset=").append(offset).append(", expectedTotalBytes=").append(expectedTotalBytes)
                .append(", headers=").append(headers)
                .append(")").toString();
    }
}
