/*
 * Value describing a failed transfer, made of its id, error class, whether a retry is allowed and
 * whether fallback is permitted. Equality and hashing use exactly these four fields. The fallback
 * flag is taken from an integer flags argument instead of being passed as a boolean.
 */
package app.cronet;

import app.camera.StringHelpers;

import common.HashCombiner;

import intrinsics.LocaleText;

public final class CronetTransferFailure {
    public final String transferId;
    public final String errorClass;
    public final boolean retryable;
    public final boolean fallbackAllowed;

    /**
     * Other bits are ignored: flags 0x21 and 0x20 both give fallbackAllowed true, while 0x1F gives
     * false.
     */
    public CronetTransferFailure(int flags, String transferId, String errorClass, boolean retryable) {
        // bit 0x20 of flags sets fallbackAllowed
        boolean fallback = (flags & 0x20) != 0;
        this.transferId = transferId;
        this.errorClass = errorClass;
        this.retryable = retryable;
        fallbackAllowed = fallback;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof CronetTransferFailure) {
                CronetTransferFailure other = (CronetTransferFailure) o;
                if (transferId.equals(other.transferId) && errorClass.equals(other.errorClass)
                        && retryable == other.retryable && fallbackAllowed == other.fallbackAllowed) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The 961 multiplier (31 squared) and the constant false add the same term for every
        // instance, so only the four fields make hashes differ.
        int hash = LocaleText.combine(LocaleText.combine(HashCombiner.combine(transferId.hashCode() * 31, 31,
                errorClass), 31, retryable), 961, false);
        return Boolean.hashCode(fallbackAllowed) + hash;
    }

    @Override
    public final String toString() {
        // quicFailure and statusCode are printed as fixed text, not read from fields.
        return StringHelpers.startBuilder("CronetTransferFailure(transferId=", transferId, ", errorClass=",
                errorClass, ", retryable=").append(retryable)
                .append(", quicFailure=false, statusCode=null, fallbackAllowed=").append(fallbackAllowed)
                .append(")").toString();
    }
}
