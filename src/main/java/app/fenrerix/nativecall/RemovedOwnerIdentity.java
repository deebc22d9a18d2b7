/*
 * Identity of an owner: three required ids and a login flag. isUsable decides whether the identity
 * can be used, and equals, hashCode and toString cover all four fields.
 */
package app.fenrerix.nativecall;

import androidx.annotation.NonNull;

import app.camera.StringHelpers;

public final class RemovedOwnerIdentity {
    public final String userId;
    public final String installationId;
    public final String securityDeviceId;
    public final boolean loggedIn;

    public RemovedOwnerIdentity(
        @NonNull final String userId,
        @NonNull final String installationId,
        @NonNull final String securityDeviceId,
        final boolean loggedIn
    ) {
        this.userId = userId;
        this.installationId = installationId;
        this.securityDeviceId = securityDeviceId;
        this.loggedIn = loggedIn;
    }

    /**
     * The owner must be logged in and each id must pass CallTaskRemovedUtils.isPrintable. The &&
     * chain stops at the first failure, so a logged-out identity is rejected without any id being
     * checked. A logged-in identity with even one failing id also returns false.
     */
    public boolean isUsable() {
        return loggedIn
            && CallTaskRemovedUtils.isPrintable(userId)
            && CallTaskRemovedUtils.isPrintable(installationId)
            && CallTaskRemovedUtils.isPrintable(securityDeviceId);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof RemovedOwnerIdentity)) return false;
        final RemovedOwnerIdentity value = (RemovedOwnerIdentity) other;
        return userId.equals(value.userId)
            && installationId.equals(value.installationId)
            && securityDeviceId.equals(value.securityDeviceId)
            && loggedIn == value.loggedIn;
    }

    @Override
    public int hashCode() {
        // The hash starts from userId.hashCode() * 31, folds in the other two ids with multiplier
        // 31, then adds the hash of loggedIn.
        final int result = HashCombiner.combine(HashCombiner.combine(userId.hashCode() * 31, 31, installationId), 31, securityDeviceId);
        return Boolean.hashCode(loggedIn) + result;
    }

    @Override
    public String toString() {
        return StringHelpers.concatToBuilder("FenrerixCallTaskRemovedOwnerIdentity(userId=", userId, ", installationId=", installationId, ", securityDeviceId=")
            .append(securityDeviceId).append(", loggedIn=").append(loggedIn).append(")").toString();
    }
}
