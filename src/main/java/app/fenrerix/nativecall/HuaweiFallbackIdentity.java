/*
 * Immutable set of identity fields: three required ids, an optional Huawei token and package name,
 * a version code, and two flags for login and registration state. Equality compares every field,
 * the three ids directly and the token and package name null-safely. hashCode folds the same eight
 * fields in the same order.
 */
package app.fenrerix.nativecall;

import androidx.annotation.NonNull;

import app.camera.StringHelpers;

public final class HuaweiFallbackIdentity {
    public final String userId;
    public final String installationDeviceId;
    public final String securityDeviceId;
    public final String huaweiToken;
    public final String packageName;
    public final long versionCode;
    public final boolean authenticated;
    public final boolean huaweiRegistrationCurrent;

    /**
     * userId, installationDeviceId and securityDeviceId must be non-null, since equals and
     * hashCode call methods on them directly; huaweiToken and packageName may be null.
     */
    public HuaweiFallbackIdentity(
        @NonNull String userId,
        @NonNull String installationDeviceId,
        @NonNull String securityDeviceId,
        String huaweiToken,
        String packageName,
        long versionCode,
        boolean authenticated,
        boolean huaweiRegistrationCurrent
    ) {
        this.userId = userId;
        this.installationDeviceId = installationDeviceId;
        this.securityDeviceId = securityDeviceId;
        this.huaweiToken = huaweiToken;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.authenticated = authenticated;
        this.huaweiRegistrationCurrent = huaweiRegistrationCurrent;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof HuaweiFallbackIdentity)) return false;
        final HuaweiFallbackIdentity value = (HuaweiFallbackIdentity) other;
        return userId.equals(value.userId)
            && installationDeviceId.equals(value.installationDeviceId)
            && securityDeviceId.equals(value.securityDeviceId)
            && kotlin.jvm.internal.Intrinsics.areEqual(huaweiToken, value.huaweiToken)
            && kotlin.jvm.internal.Intrinsics.areEqual(packageName, value.packageName)
            && versionCode == value.versionCode
            && authenticated == value.authenticated
            && huaweiRegistrationCurrent == value.huaweiRegistrationCurrent;
    }

    @Override
    public int hashCode() {
        // The hash starts from userId.hashCode() * 31 and folds in each later string with
        // multiplier 31. versionCode and authenticated are mixed in next, and the hash of
        // huaweiRegistrationCurrent is added last.
        int result = HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(userId.hashCode() * 31, 31, installationDeviceId), 31, securityDeviceId), 31, huaweiToken), 31, packageName);
        result = LocaleText.mixBoolean(StringHelpers.combineLong(versionCode, result, 31), 31, authenticated);
        return Boolean.hashCode(huaweiRegistrationCurrent) + result;
    }

    @Override
    public String toString() {
        // The text is labelled HuaweiFallbackLocalIdentity rather than with the class name, and
        // lists the fields in declaration order.
        final StringBuilder builder = StringHelpers.concatToBuilder("HuaweiFallbackLocalIdentity(userId=", userId, ", installationDeviceId=", installationDeviceId,
            ", securityDeviceId=");
        StringHelpers.appendParts(builder, securityDeviceId, ", huaweiToken=", huaweiToken, ", packageName=");
        return builder.append(packageName).append(", versionCode=").append(versionCode).append(", authenticated=").append(authenticated)
            .append(", huaweiRegistrationCurrent=").append(huaweiRegistrationCurrent).append(")").toString();
    }
}
