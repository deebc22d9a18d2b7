package camera.compat.util

import android.content.Context

/** The device-key functions of CallRequest.kt under the names the secure-store channel calls. */
object DeviceKeyManager {
    fun getOrCreateAttestedDeviceKey(context: Context, challenge: String) = attestDeviceKey(context, challenge)

    fun signAttestedDeviceChallenge(payload: String) = signAttestedChallenge(payload)

    fun signDeviceChallenge(payload: String) = camera.compat.util.signDeviceChallenge(payload)

    fun getDeviceKeyInfo() = getDeviceIdentityV1()
}
