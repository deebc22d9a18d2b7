/*
 * Holds top-level helpers for a camera plugin: camera orientation and auto-exposure mode choice,
 * still-capture file handling, a tracing check and trace sections, themed drawable loading, number
 * and version parsing, Pigeon message-channel registration, and Android Keystore device
 * identities. Captures use a fixed order: createTempOutputFile picks a temp file beside the
 * target, and writeOutputFile later renames it onto the target through renameOrThrow. Two keystore
 * identities are kept under the private aliases below. The v1 functions call ensureV1Key, so that
 * key is made on first use. The attested v2 key is made only by attestDeviceKey, so
 * signAttestedChallenge and getAttestedDeviceKeyMetadata throw until attestDeviceKey has succeeded
 * once. The only shared state is the module-level variables, which getDrawableCompat and
 * isTraceEnabled read and write.
 */
package camera.compat.util

import androidx.camera.core.impl.CameraConfig
import adapter.CameraEntry
import androidx.camera.core.impl.Identifier
import androidx.camera.core.CameraIdentifier
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageCapture
import camerax.Logger
import cameraconfig.CameraInfoCompat
import androidx.camera.camera2.pipe.Request
import com.google.common.base.Preconditions
import com.google.common.collect.ImmutableMap
import compat.BundleApi34
import androidx.media3.datasource.DataSpec
import androidx.core.content.ContextCompat
import logging.AppLog
import androidx.media3.exoplayer.dash.manifest.RangedUri
import manifest.TrackRepresentation
import androidx.media3.common.util.UriUtil
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugins.camerax.PigeonApiCameraControl
import pigeon.CameraControlHandler
import pigeon.PigeonCodec
import io.flutter.plugins.camerax.PigeonApiQualitySelector
import pigeon.QualitySelectorHandler
import primitives.DigitTable
import primitives.IntArrayView
import androidx.camera.camera2.pipe.integration.compat.quirk.DeviceQuirks
import androidx.camera.camera2.pipe.compat.Camera2CameraMetadata
import io.flutter.plugin.common.BasicMessageChannel
import support.StateSource
import support.StrongBoxHelper
import androidx.appcompat.view.ContextThemeWrapper
import tracing.TraceApi29
import androidx.camera.extensions.internal.Version

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.Trace
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyProperties
import android.security.keystore.StrongBoxUnavailableException
import android.util.Base64
import android.util.Log
import android.view.Surface

import androidx.camera.camera2.pipe.integration.compat.quirk.StillCaptureFlashStopRepeatingQuirk

import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.ProviderException
import java.security.Signature
import java.security.SignatureException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.spec.ECGenParameterSpec
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern

/**
 * getDrawableCompat sets this to false the first time the themed path throws NoClassDefFoundError,
 * and it never turns back on. Volatile makes that change visible to every thread that loads
 * drawables.
 */
@JvmField
@Volatile
var sUseThemedDrawable = true

@JvmField
var cachedFlag: Boolean? = null

/**
 * Set by isTraceEnabled from Trace.TRACE_TAG_APP through reflection, at the same time as
 * isTagEnabledMethod. It is the argument passed to that method.
 */
@JvmField
var traceTagApp: Long = 0

/**
 * Null until the first isTraceEnabled call below API 29. After a successful lookup it is cached,
 * so the reflective field and method lookups run only once.
 */
@JvmField
var isTagEnabledMethod: Method? = null

@JvmField
var asyncTraceBeginMethod: Method? = null

@JvmField
var asyncTraceEndMethod: Method? = null

@JvmField
var traceCounterMethod: Method? = null

/**
 * Clears the half-open range [start, end). An empty range, where start >= end, changes nothing.
 * Indices outside the array throw.
 */
fun fillNulls(array: kotlin.Array<kotlin.Any?>, start: Int, end: Int) {
    for (i in start until end) {
        array[i] = null
    }
}

/**
 * Formats only length elements, starting at offset, with list-style brackets and commas. For
 * example, elements 1, the collection itself and 3 give "[1, (this Collection), 3]".
 */
fun subarrayContentToString(
        array: kotlin.Array<*>,
        offset: Int,
        length: Int,
        thisCollection: Collection<*>
): String {
    // The capacity is only a starting guess of about three characters per element plus the two
    // brackets. StringBuilder grows as needed.
    val builder = StringBuilder(length * 3 + 2)
    builder.append("[")
    for (i in 0 until length) {
        if (i > 0) {
            builder.append(", ")
        }
        val element = array[offset + i]
        // Identity is tested, not equality, so a collection that holds itself prints a marker
        // instead of recursing forever through its own toString.
        if (element === thisCollection) {
            builder.append("(this Collection)")
        } else {
            builder.append(element)
        }
    }
    return builder.append("]").toString()
}

/**
 * From API 34 the lookup goes through BundleApi34. Older releases use the deprecated untyped
 * getParcelable, and the safe cast yields null when the stored value is not an Icon.
 */
fun Bundle.getParcelableIcon(key: String): Any? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        BundleApi34.getParcelableIcon(this, key)
    } else {
        @Suppress("DEPRECATION")
        getParcelable<Parcelable>(key) as? Icon
    }
}

/**
 * Combines two rotations in degrees. When the facings are opposite, the two rotations are
 * subtracted; otherwise they are added.
 */
fun getRelativeImageRotation(
        destRotationDegrees: Int,
        sourceRotationDegrees: Int,
        isOppositeFacing: Boolean
): Int {
    val result: Int
    if (isOppositeFacing) {
        // Adding 360 keeps the result non-negative for inputs in 0..359. For example, source 90
        // and dest 270 give (90 - 270 + 360) % 360 = 180. In the other branch, 90 + 270 gives 0.
        result = (sourceRotationDegrees - destRotationDegrees + 360) % 360
    } else {
        result = (sourceRotationDegrees + destRotationDegrees) % 360
    }
    // The check comes first so the log string is only built when verbose logging is on for this
    // tag.
    if (Logger.isLoggable(
                    Log.VERBOSE,
                    Logger.tagFor("CameraOrientationUtil")
            )
    ) {
        Logger.log(
                "CameraOrientationUtil",
                "getRelativeImageRotation: destRotationDegrees=" +
                        destRotationDegrees +
                        ", sourceRotationDegrees=" +
                        sourceRotationDegrees +
                        ", isOppositeFacing=" +
                        isOppositeFacing +
                        ", result=" +
                        result
        )
    }
    return result
}

/**
 * Tries three choices in order: the preferred mode if the camera lists it, then
 * CONTROL_AE_MODE_ON, then CONTROL_AE_MODE_OFF without checking. With the OFF-only fallback list
 * from aeAvailableModes, a preferred ON_AUTO_FLASH resolves to OFF.
 */
fun getSafeAeMode(cameraInfo: CameraInfoCompat, preferred: Int): Int {
    if (cameraInfo.aeAvailableModes.contains(preferred)) {
        return preferred
    }
    if (cameraInfo.aeAvailableModes.contains(CameraMetadata.CONTROL_AE_MODE_ON)) {
        return CameraMetadata.CONTROL_AE_MODE_ON
    }
    return CameraMetadata.CONTROL_AE_MODE_OFF
}

/**
 * Treats an InvocationTargetException as the invoked method's own failure and rethrows its cause,
 * wrapping a cause that is not a RuntimeException. Any other reflection exception is only logged
 * at verbose level.
 */
fun logReflectionError(methodName: String, e: Exception) {
    if (e is InvocationTargetException) {
        val cause = e.cause
        if (cause is RuntimeException) {
            throw cause
        } else {
            throw RuntimeException(cause)
        }
    }
    android.util.Log.v("Trace", "Unable to call $methodName via reflection", e)
}

/**
 * Linear scan of the half-open range [fromIndex, toIndex). It returns the first matching index, or
 * -1 when there is no match or the range is empty.
 */
fun indexOfInt(value: Int, fromIndex: Int, toIndex: Int, array: IntArray): Int {
    for (i in fromIndex until toIndex) {
        if (array[i] == value) {
            return i
        }
    }
    return -1
}

/**
 * True when either the device manufacturer or the brand equals name, ignoring case.
 */
fun isManufacturerOrBrand(name: String): Boolean {
    return Build.MANUFACTURER.equals(name, ignoreCase = true) ||
            Build.BRAND.equals(name, ignoreCase = true)
}

/**
 * API 29 and later use TraceApi29 directly. Older releases look up the hidden Trace.isTagEnabled
 * method through reflection and call it with the app trace tag.
 */
fun isTraceEnabled(): Boolean {
    if (Build.VERSION.SDK_INT >= 29) {
        return TraceApi29.isEnabled()
    }
    try {
        // The null check on the cached method doubles as the "not yet looked up" flag, so
        // traceTagApp is read in the same step.
        if (isTagEnabledMethod == null) {
            traceTagApp = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
            val isTraceTagEnabled = Trace::class.java.getMethod("isTagEnabled", java.lang.Long.TYPE)
            isTagEnabledMethod = isTraceTagEnabled
        }
        var result = (isTagEnabledMethod ?: throw IllegalArgumentException("Required value was null.")).invoke(null, traceTagApp)
        return (result as Boolean)
    } catch (e: Exception) {
        // logReflectionError rethrows when the invoked method itself failed. This false is reached
        // only when the lookup or the call could not be made.
        logReflectionError("isTagEnabled", e)
        return false
    }
}

/**
 * Below API 28 this short-circuits to false. Otherwise getSafeAeMode returns
 * CONTROL_AE_MODE_ON_EXTERNAL_FLASH unchanged only when the camera lists it, so the equality test
 * is a membership check.
 */
fun isAeFlashModeSupported(cameraInfo: CameraInfoCompat): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
            getSafeAeMode(
                    cameraInfo,
                    CameraMetadata.CONTROL_AE_MODE_ON_EXTERNAL_FLASH
            ) == CameraMetadata.CONTROL_AE_MODE_ON_EXTERNAL_FLASH
}

/**
 * Any one of three tests is enough: a SoC manufacturer of "Spreadtrum" on API 31 and later, a
 * hardware name containing "ums", or an "Itel" manufacturer or brand whose hardware name contains
 * "sp". Both hardware tests lowercase with Locale.ROOT.
 */
fun isSpreadtrumDevice(): Boolean {
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            "Spreadtrum".equals(Build.SOC_MANUFACTURER, ignoreCase = true)) ||
            Build.HARDWARE.lowercase(Locale.ROOT).contains("ums") ||
            (isManufacturerOrBrand("Itel") &&
                    Build.HARDWARE.lowercase(Locale.ROOT).contains("sp"))
}

/**
 * Tries the themed loader while sUseThemedDrawable is set. Each failure picks a path: a missing
 * class turns that loader off for good, an IllegalStateException is retried without a theme only
 * when the two contexts belong to different packages, and a missing resource falls through to
 * plain Resources loading.
 */
fun getDrawableCompat(
        resolver: Context,
        context: Context,
        resId: Int,
        themeOverride: Resources.Theme?,
): Drawable? {
    try {
        if (sUseThemedDrawable) {
            return getThemedDrawable(context, resId, themeOverride)
        }
    } catch (e: NoClassDefFoundError) {
        sUseThemedDrawable = false
    } catch (e: IllegalStateException) {
        // When both contexts share a package, the exception is rethrown so the caller sees the
        // themed-wrapper failure rather than an unthemed drawable.
        if (resolver.packageName != context.packageName) {
            return context.getDrawable(resId)
        } else {
            throw e
        }
    } catch (e: Resources.NotFoundException) {
        // Fall back to loading the drawable from the resources below
    }

    // The shared fallback is also reached after the NoClassDefFoundError branch, so that first
    // call still returns a drawable.
    val theme = themeOverride ?: context.theme
    return context.resources.getDrawable(resId, theme)
}

/**
 * Without themeOverride, the drawable is loaded from context as is. With one, a new
 * ContextThemeWrapper carries that theme and a copy of the theme's resource configuration, so
 * resources resolve as the theme's own resources would.
 */
fun getThemedDrawable(
        context: Context,
        id: Int,
        themeOverride: Resources.Theme?,
): Drawable? {
    var drawableContext = context
    if (themeOverride != null) {
        // Wrap the context so that the drawable is inflated with the given theme and its configuration
        val themedContext = ContextThemeWrapper(context)
        themedContext.wrappedTheme = themeOverride
        val configuration = themeOverride.resources.configuration
        // An override configuration can only be applied before the wrapper has built its
        // resources. Both checks enforce that order and surface as the IllegalStateException
        // handled in getDrawableCompat.
        if (themedContext.cachedResources != null) {
            throw IllegalStateException("getResources() or getAssets() has already been called")
        }
        if (themedContext.overrideConfig != null) {
            throw IllegalStateException("Override configuration has already been set")
        }
        // The Configuration is copied, so later changes to the theme's own configuration do not
        // reach this wrapper.
        themedContext.overrideConfig = Configuration(configuration)
        drawableContext = themedContext
    }

    return ContextCompat.getDrawable(drawableContext, id)
}

/**
 * Returns the Android Keystore provider's store. Every keystore helper here calls this again
 * instead of keeping an instance.
 */
@Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
fun loadAndroidKeyStore(): KeyStore {
    val keyStore = KeyStore.getInstance("AndroidKeyStore")
    // The store must be loaded before use. A null parameter is the standard way to load
    // AndroidKeyStore.
    keyStore.load(null)
    return keyStore
}

/**
 * Second step after createTempOutputFile: moves the temp file onto the options' target file and
 * turns an IOException into ImageCaptureException with code 1.
 */
@Throws(ImageCaptureException::class)
fun writeOutputFile(tempFile: File, fileOutputOptions: ImageCapture.OutputFileOptions) {
    try {
        val targetFile = fileOutputOptions.file as File?
        if (targetFile != null) {
            renameOrThrow(tempFile, targetFile)
        }
    } catch (e: IOException) {
        throw ImageCaptureException(
                1,
                "Failed to write to OutputStream.",
                null
        )
    } finally {
        // Runs whether or not the move succeeded. After a successful rename the temp path no
        // longer exists, so the delete only matters when the rename did not happen.
        tempFile.delete()
    }
}

// This parses version strings of the form "<major>.<minor>.<patch>-<pre-release>"
fun parseSemanticVersion(versionString: String?): Version? {
    // Null, empty or whitespace-only input returns null before the regex runs.
    if (versionString.isNullOrBlank()) return null

    val regex = Pattern.compile("""(\d+)(?:\.(\d+))(?:\.(\d+))(?:-(.+))?""")
    val matcher = regex.matcher(versionString)

    if (matcher.matches()) {
        // toInt throws NumberFormatException, rather than returning null, when a digit run exceeds
        // Int range, for example "99999999999.0.0". A missing pre-release becomes "", passed first
        // to Version.
        val major = matcher.group(1)?.toInt() ?: return null
        val minor = matcher.group(2)?.toInt() ?: return null
        val patch = matcher.group(3)?.toInt() ?: return null
        val preRelease = matcher.group(4) ?: ""
        return Version(preRelease, major, minor, patch)
    }

    return null
}

/**
 * Clamps instead of failing. For example, 3_000_000_000L returns Int.MAX_VALUE and -3_000_000_000L
 * returns Int.MIN_VALUE.
 */
fun saturatedCast(value: Long): Int {
    if (value > Int.MAX_VALUE) {
        return Int.MAX_VALUE
    }
    if (value < Int.MIN_VALUE) {
        return Int.MIN_VALUE
    }
    return value.toInt()
}

/**
 * Structural equality for nested values. Byte, Int, Long and Double arrays compare by content.
 * Object arrays and lists compare element by element through recursion. Maps compare by size and
 * then by each key's value. Every other pairing, including mixed kinds such as a List against an
 * array, uses ==.
 */
fun deepEquals(a: kotlin.Any?, b: kotlin.Any?): Boolean {
    if (a is ByteArray && b is ByteArray) {
        return a.contentEquals(b)
    } else if (a is IntArray && b is IntArray) {
        return a.contentEquals(b)
    } else if (a is LongArray && b is LongArray) {
        return a.contentEquals(b)
    } else if (a is DoubleArray && b is DoubleArray) {
        return a.contentEquals(b)
    } else if (a is kotlin.Array<*> && b is kotlin.Array<*>) {
        if (a.size != b.size) {
            return false
        }
        for (i in a.indices) {
            if (!deepEquals(a[i], b[i])) {
                return false
            }
        }
    } else if (a is List<*> && b is List<*>) {
        if (a.size != b.size) {
            return false
        }
        for (i in a.indices) {
            if (!deepEquals(a[i], b[i])) {
                return false
            }
        }
    } else if (a is Map<*, *> && b is Map<*, *>) {
        // Equal sizes plus every key of a being present in b means the key sets match, so b needs
        // no reverse check.
        if (a.size != b.size) {
            return false
        }
        val entries = a.entries
        for (entry in entries) {
            if (!b.containsKey(entry.key) ||
                !deepEquals(entry.value, b[entry.key])
            ) {
                return false
            }
        }
    } else {
        return a == b
    }
    return true
}

/**
 * Keystore alias of the attested v2 identity key, written by generateAttestedKeyPair and read by
 * the signing and metadata functions.
 */
private const val ATTESTED_DEVICE_IDENTITY_V2_ALIAS = "fenrerix_device_identity_attested_v2"
/**
 * Keystore alias of the v1 identity key, which ensureV1Key creates on demand.
 */
private const val DEVICE_IDENTITY_V1_ALIAS = "fenrerix_device_identity_v1"
/**
 * SharedPreferences key under which attestDeviceKey keeps the Base64 form of the challenge it last
 * used.
 */
private const val ATTESTED_CHALLENGE_PREF = "attested_v2_challenge"

/**
 * Registers five CameraControl channels on the messenger, each named by a full Pigeon channel
 * string. Each channel gets its own CameraControlHandler built with a distinct integer, 0 to 4 in
 * channel order. With a null api, every handler is cleared instead.
 */
fun setUpCameraControlChannels(
        binaryMessenger: BinaryMessenger,
        cameraControlApi: PigeonApiCameraControl?
) {
    // A null api still needs a codec to build the channels that are being cleared, so a
    // PigeonCodec built with 0 is used.
    val codec: MessageCodec<Any?> = if (cameraControlApi != null) {
        cameraControlApi.pigeonRegistrar.getCodec()
    } else {
        PigeonCodec(0)
    }
    val enableTorchChannel =
            BasicMessageChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.camera_android_camerax.CameraControl.enableTorch",
                    codec,
                    null
            )
    if (cameraControlApi != null) {
        enableTorchChannel.setMessageHandler(
                CameraControlHandler(cameraControlApi, 0)
        )
    } else {
        enableTorchChannel.setMessageHandler(null)
    }
    val setZoomRatioChannel =
            BasicMessageChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.camera_android_camerax.CameraControl.setZoomRatio",
                    codec,
                    null
            )
    if (cameraControlApi != null) {
        setZoomRatioChannel.setMessageHandler(
                CameraControlHandler(
                        cameraControlApi,
                        1
                )
        )
    } else {
        setZoomRatioChannel.setMessageHandler(null)
    }
    val startFocusAndMeteringChannel =
            BasicMessageChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.camera_android_camerax.CameraControl.startFocusAndMetering",
                    codec,
                    null
            )
    if (cameraControlApi != null) {
        startFocusAndMeteringChannel.setMessageHandler(
                CameraControlHandler(
                        cameraControlApi,
                        2
                )
        )
    } else {
        startFocusAndMeteringChannel.setMessageHandler(null)
    }
    val cancelFocusAndMeteringChannel =
            BasicMessageChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.camera_android_camerax.CameraControl.cancelFocusAndMetering",
                    codec,
                    null
            )
    if (cameraControlApi != null) {
        cancelFocusAndMeteringChannel.setMessageHandler(
                CameraControlHandler(
                        cameraControlApi,
                        3
                )
        )
    } else {
        cancelFocusAndMeteringChannel.setMessageHandler(null)
    }
    val setExposureCompensationIndexChannel =
            BasicMessageChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.camera_android_camerax.CameraControl.setExposureCompensationIndex",
                    codec,
                    null
            )
    if (cameraControlApi != null) {
        setExposureCompensationIndexChannel.setMessageHandler(
                CameraControlHandler(
                        cameraControlApi,
                        4
                )
        )
    } else {
        setExposureCompensationIndexChannel.setMessageHandler(null)
    }
}

/**
 * Same pattern as setUpCameraControlChannels for three QualitySelector channels, with handler
 * integers 0 to 2 in channel order and all handlers cleared when the api is null.
 */
fun setUpQualitySelectorChannels(
        binaryMessenger: BinaryMessenger,
        qualitySelectorApi: PigeonApiQualitySelector?
) {
    val codec: MessageCodec<Any?> = if (qualitySelectorApi != null) {
        qualitySelectorApi.pigeonRegistrar.getCodec()
    } else {
        PigeonCodec(0)
    }
    val fromChannel =
            BasicMessageChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.camera_android_camerax.QualitySelector.from",
                    codec,
                    null
            )
    if (qualitySelectorApi != null) {
        fromChannel.setMessageHandler(
                QualitySelectorHandler(qualitySelectorApi, 0)
        )
    } else {
        fromChannel.setMessageHandler(null)
    }
    val fromOrderedListChannel =
            BasicMessageChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.camera_android_camerax.QualitySelector.fromOrderedList",
                    codec,
                    null
            )
    if (qualitySelectorApi != null) {
        fromOrderedListChannel.setMessageHandler(
                QualitySelectorHandler(
                        qualitySelectorApi,
                        1
                )
        )
    } else {
        fromOrderedListChannel.setMessageHandler(null)
    }
    val getResolutionChannel =
            BasicMessageChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.camera_android_camerax.QualitySelector.getResolution",
                    codec,
                    null
            )
    if (qualitySelectorApi != null) {
        getResolutionChannel.setMessageHandler(
                QualitySelectorHandler(qualitySelectorApi, 2)
        )
    } else {
        getResolutionChannel.setMessageHandler(null)
    }
}

/**
 * Returns true only on devices with StillCaptureFlashStopRepeatingQuirk, and only when the batch
 * holds a still-capture template and also an auto-flash or always-flash AE mode. For example, a
 * still-capture request with AE ON plus a preview request with auto-flash gives true. An empty
 * list gives false.
 */
fun requiresStopRepeatingBeforeCapture(requests: ArrayList<*>): Boolean {
    if (DeviceQuirks.get(StillCaptureFlashStopRepeatingQuirk::class.java) != null) {
        var isStillCapture = false
        var isFlashEnabled = false
        // The still-capture and flash conditions may come from different requests in the list.
        // Every item must be a Request or the cast throws.
        for (item in requests) {
            val request = item as Request
            val template = request.template
            // 2 is CameraDevice.TEMPLATE_STILL_CAPTURE
            if (template != null && template.value == 2) {
                isStillCapture = true
            }
            // A request with no AE mode parameter yields null here, which matches neither value.
            val aeMode = request.parameters.get(CaptureRequest.CONTROL_AE_MODE) as Int?
            // 2 and 3 are CONTROL_AE_MODE_ON_AUTO_FLASH and CONTROL_AE_MODE_ON_ALWAYS_FLASH
            if (aeMode == 2 || aeMode == 3) {
                isFlashEnabled = true
            }
        }
        if (isStillCapture && isFlashEnabled) {
            return true
        }
    }
    return false
}

/**
 * Signs payload with the attested v2 key using SHA256withECDSA. It returns URL-safe Base64 of the
 * signature, a SHA-256 fingerprint of the encoded public key, and the algorithm name. It never
 * creates the key.
 */
@Throws(
        IOException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        SignatureException::class,
        UnrecoverableKeyException::class,
        CertificateException::class
)
fun signAttestedChallenge(payload: String): Map<String, Any?> {
    val payloadBytes = payload.toByteArray(Charsets.UTF_8)
    // The payload must be 1 to 16384 bytes once UTF-8 encoded. An empty string or a longer payload
    // throws IllegalArgumentException with this message. The limit counts bytes, so multi-byte
    // characters use it up faster.
    require(payloadBytes.isNotEmpty() && payloadBytes.size <= 16 * 1024) {
        "ATTESTED_DEVICE_CHALLENGE_PAYLOAD_INVALID"
    }
    val keyStore = loadAndroidKeyStore()
    // A null password is passed because Android Keystore entries are not password protected. A
    // missing alias yields null, which becomes the IllegalStateException.
    val key = keyStore.getKey(ATTESTED_DEVICE_IDENTITY_V2_ALIAS, null)
        ?: throw IllegalStateException("ATTESTED_DEVICE_PRIVATE_KEY_UNAVAILABLE")
    val signature = Signature.getInstance("SHA256withECDSA")
    signature.initSign(key as PrivateKey)
    signature.update(payloadBytes)
    val signatureBytes = signature.sign()
    // The fingerprint hashes the certificate's encoded public key, the same bytes
    // getAttestedDeviceKeyMetadata hashes. A caller can therefore match a signature to the key it
    // reported.
    val publicKey = keyStore.getCertificate(ATTESTED_DEVICE_IDENTITY_V2_ALIAS)?.publicKey
        ?.encoded
        ?: throw IllegalStateException("ATTESTED_DEVICE_PUBLIC_KEY_UNAVAILABLE")
    return mapOf(
        "signature" to encodeBase64(signatureBytes),
        "publicKeyFingerprint" to encodeBase64(MessageDigest.getInstance("SHA-256").digest(publicKey)),
        "algorithm" to "SHA256withECDSA",
    )
}

/**
 * Same signing flow as signAttestedChallenge, but with the v1 key, which ensureV1Key creates first
 * if absent. Because of that step, this call can also throw key generation exceptions.
 */
@Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        SignatureException::class,
        UnrecoverableKeyException::class,
        CertificateException::class
)
fun signDeviceChallenge(payload: String): Map<String, Any?> {
    val payloadBytes = payload.toByteArray(Charsets.UTF_8)
    require(payloadBytes.isNotEmpty() && payloadBytes.size <= 16 * 1024) {
        "DEVICE_CHALLENGE_PAYLOAD_INVALID"
    }
    ensureV1Key()
    val keyStore = loadAndroidKeyStore()
    val key = keyStore.getKey(DEVICE_IDENTITY_V1_ALIAS, null)
        ?: throw IllegalStateException("DEVICE_PRIVATE_KEY_UNAVAILABLE")
    val signature = Signature.getInstance("SHA256withECDSA")
    signature.initSign(key as PrivateKey)
    signature.update(payloadBytes)
    val signatureBytes = signature.sign()
    val publicKey = keyStore.getCertificate(DEVICE_IDENTITY_V1_ALIAS)?.publicKey?.encoded
        ?: throw IllegalStateException("DEVICE_PUBLIC_KEY_UNAVAILABLE")
    return mapOf(
        "signature" to encodeBase64(signatureBytes),
        "publicKeyFingerprint" to encodeBase64(MessageDigest.getInstance("SHA-256").digest(publicKey)),
        "algorithm" to "SHA256withECDSA",
    )
}

/**
 * Maps the four Surface rotation constants to degrees. Any other value throws.
 */
fun surfaceRotationDegrees(rotation: Int): Int = when (rotation) {
    Surface.ROTATION_0 -> 0
    Surface.ROTATION_90 -> 90
    Surface.ROTATION_180 -> 180
    Surface.ROTATION_270 -> 270
    else -> throw IllegalArgumentException("Unsupported surface rotation: $rotation")
}

/**
 * An IntArrayView copies only its own [start, end) slice of the backing array. Any other
 * collection is converted element by element.
 */
fun Collection<*>.toIntArray(): IntArray {
    if (this is IntArrayView) {
        return array.copyOfRange(start, end)
    }
    val result = IntArray(size)
    for ((index, value) in withIndex()) {
        // Each element must be a non-null Number, or the cast throws. Non-integer numbers are
        // truncated, so 2.9 becomes 2.
        result[index] = (value as Number).toInt()
    }
    return result
}

/**
 * Keeps at most the first 127 UTF-16 characters, the length limit Trace.beginSection enforces on
 * section names.
 */
fun truncateTo127(text: String): String {
    return text.takeIf { it.length <= 127 } ?: text.substring(0, 127)
}

/**
 * Characters outside ASCII give -1 without reading the table. parseIntOrNull accepts only table
 * values from 0 to 9 as digits.
 */
private fun digitValue(char: Char): Int =
        if (char.code < 128) DigitTable.digits[char.code].toInt() else -1

/**
 * Parses an optional leading '-' followed only by digits into an Int. It returns null for empty
 * input, a lone "-", any other character, or a value outside Int range.
 */
fun String.parseIntOrNull(): Int? {
    val parsed: Long? = run {
        if (isEmpty()) return@run null

        val negative = this[0] == '-'
        var index = if (negative) 1 else 0
        if (index == length) return@run null

        val first = digitValue(this[index++])
        if (first < 0 || first >= 10) return@run null

        // Accumulate negatively so that Long.MIN_VALUE can be represented
        var total = -first.toLong()
        // Before multiplying by 10, total must not be below Long.MIN_VALUE / 10, or the product
        // would overflow.
        val limit = Long.MIN_VALUE / 10

        while (index < length) {
            val c = digitValue(this[index++])
            if (c < 0 || c >= 10 || total < limit) return@run null
            total *= 10
            // Rejects the digit when subtracting it would pass Long.MIN_VALUE. For "123": total
            // goes -1, -12, -123, then it is negated to 123.
            if (total < c + Long.MIN_VALUE) return@run null
            total -= c
        }

        // A negative result is already correct. A positive input that reached Long.MIN_VALUE
        // cannot be negated, so it returns null.
        if (negative) {
            total
        } else if (total == Long.MIN_VALUE) {
            null
        } else {
            -total
        }
    }
    // The Long is narrowed only if it round-trips. So "2147483647" gives Int.MAX_VALUE, while
    // "2147483648" parses as a Long but returns null.
    return if (parsed != null && parsed == parsed.toInt().toLong()) parsed.toInt() else null
}

/**
 * CoroutineStart.UNDISPATCHED runs block on the calling thread until its first suspension point,
 * and only then moves to the scope's dispatcher.
 */
fun StateSource.launchUndispatched(scope: CoroutineScope, block: suspend (StateSource) -> Unit) {
    scope.launch(start = CoroutineStart.UNDISPATCHED) {
        block(this@launchUndispatched)
    }
}

/**
 * Looks up the version name of the given package through the context held in
 * com.bumptech.glide.c_2.a. It returns "" when that context is null or on any failure, and can
 * return null when the package has no version name.
 */
fun getVersion(packageName: String): String? {
    val context = com.bumptech.glide.c_2.a
    if (context != null) {
        try {
            return context.packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            AppLog.d("f", "getVersion NameNotFoundException : ${e.message}")
            return ""
        } catch (e: Exception) {
            AppLog.d("f", "getVersion: ${e.message}")
            return ""
        } catch (t: Throwable) {
            AppLog.d("f", "throwable")
            return ""
        }
    }
    return ""
}

/**
 * No arguments give the shared empty list. Otherwise the whole vararg array is wrapped as an
 * IntArrayView from 0 to its size.
 */
fun asImmutableCollection(vararg values: Int): List<Int> {
    if (values.isEmpty()) {
        return Collections.emptyList()
    }
    return IntArrayView(0, values.size, values)
}

/**
 * Reads the attested v2 key and reports its public key, fingerprint, attestation chain and
 * hardware backing. Each missing piece throws an IllegalStateException with its own message.
 */
@Throws(
        IOException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        UnrecoverableKeyException::class,
        CertificateException::class
)
fun getAttestedDeviceKeyMetadata(): Map<String, Any?> {
    val keyStore = loadAndroidKeyStore()
    val privateKey = keyStore.getKey(ATTESTED_DEVICE_IDENTITY_V2_ALIAS, null)
        ?: throw IllegalStateException("ATTESTED_DEVICE_PRIVATE_KEY_UNAVAILABLE")
    val certificate = keyStore.getCertificate(ATTESTED_DEVICE_IDENTITY_V2_ALIAS)
        ?: throw IllegalStateException("ATTESTED_DEVICE_PUBLIC_KEY_UNAVAILABLE")
    val chain = keyStore.getCertificateChain(ATTESTED_DEVICE_IDENTITY_V2_ALIAS)
        ?: throw IllegalStateException("ATTESTED_DEVICE_CERTIFICATE_CHAIN_UNAVAILABLE")
    // Each certificate in the chain is DER-encoded and then URL-safe Base64-encoded, in chain
    // order. An empty chain is rejected right after.
    val certificateChainDer = chain.map { encodeBase64(it.encoded) }
    if (certificateChainDer.isEmpty()) {
        throw IllegalStateException("ATTESTED_DEVICE_CERTIFICATE_CHAIN_UNAVAILABLE")
    }
    val publicKey = certificate.publicKey.encoded
    // If the KeyInfo lookup fails in any way, keyInfo is null, and both hardware flags then report
    // false instead of throwing.
    val keyInfo = runCatching {
        KeyFactory.getInstance(privateKey.algorithm, "AndroidKeyStore")
            .getKeySpec(privateKey, KeyInfo::class.java) as KeyInfo
    }.getOrNull()
    val insideSecureHardware = keyInfo?.isInsideSecureHardware == true
    // securityLevel exists only from API 31, so older releases always report strongBoxBacked as
    // false.
    val strongBoxBacked = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        keyInfo?.securityLevel == KeyProperties.SECURITY_LEVEL_STRONGBOX
    return mapOf(
        "publicKeySpki" to encodeBase64(publicKey),
        "publicKeyFingerprint" to encodeBase64(MessageDigest.getInstance("SHA-256").digest(publicKey)),
        "certificateChainDer" to certificateChainDer,
        "hardwareBacked" to insideSecureHardware,
        "strongBoxBacked" to strongBoxBacked,
        "algorithm" to "EC_P256_SHA256",
    )
}

/**
 * URL-safe alphabet with no padding and no line breaks. For example, a 32-byte value encodes to 43
 * characters. attestDeviceKey decodes with the same flags.
 */
fun encodeBase64(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)

fun beginTraceSection(label: String) {
    val truncatedLabel = truncateTo127(label)
    Trace.beginSection(truncatedLabel)
}

/**
 * Builds a DataSpec for one byte range of a representation. The URI is resolved against baseUrl.
 * The cache key is the representation's own cacheKey, or else the range's URI resolved against its
 * first base URL, which throws if baseUrls is empty.
 */
fun buildDataRequest(
        representation: TrackRepresentation,
        baseUrl: String,
        range: RangedUri,
        flags: Int
): DataSpec {
    val uri = UriUtil.resolveToUri(baseUrl, range.referenceUri)
    val position = range.start
    val length = range.length
    val cacheKey = representation.cacheKey()
    val key = cacheKey
        ?: UriUtil.resolveToUri(representation.baseUrls[0].url, range.referenceUri).toString()
    // Runs after resolution, so a null resolved URI fails here with this message before DataSpec
    // is built.
    Preconditions.checkNotNull(uri, "The uri must be set.")
    return DataSpec(uri, 1, null, ImmutableMap.of(), position, length, key, flags)
}

/**
 * Narrows a Long to Int and throws IllegalArgumentException when the value changes. For example,
 * 2147483648L narrows to -2147483648, fails the comparison and throws.
 */
fun checkedCast(value: Long): Int {
    val result = value.toInt()
    Preconditions.checkArgument(result.toLong() == value, "Out of range: %s", value)
    return result
}

/**
 * Any existing destination is deleted first, then source is renamed onto it. A failed rename
 * throws ImageCaptureException with code 1. On success it returns a file Uri for the destination.
 */
@Throws(ImageCaptureException::class)
fun renameOrThrow(source: File, destination: File): Uri {
    if (destination.exists()) {
        destination.delete()
    }
    if (!source.renameTo(destination)) {
        throw ImageCaptureException(
                1,
                "Failed to overwrite the file: " + destination.absolutePath,
                null
        )
    }
    return Uri.fromFile(destination)
}

/**
 * Builds the camera's public id list with the primary id first, then the secondary id if one is
 * given.
 */
fun createCameraIdInfo(
        primaryCameraId: String,
        secondaryCameraId: String?,
        compatibilityId: Identifier
): CameraIdentifier {
    val publicCameraIds = arrayListOf(primaryCameraId)
    if (secondaryCameraId != null) {
        publicCameraIds.add(secondaryCameraId)
    }
    return CameraIdentifier(publicCameraIds, compatibilityId)
}

/**
 * First step of a file capture. With a target file, it names a temp file in the same directory as
 * the target so the later rename stays in that directory. Without one, it creates a system temp
 * file with a ".tmp" suffix.
 */
@Throws(ImageCaptureException::class)
fun createTempOutputFile(fileOutputOptions: ImageCapture.OutputFileOptions): File =
        try {
            val targetFile = fileOutputOptions.file as File?
            if (targetFile != null) {
                val originalName = targetFile.name
                // Keeps the target's extension from its last dot. For example, "photo.jpg" gives
                // "CameraX<uuid>.jpg", and "photo" gives "CameraX<uuid>" with no suffix.
                val dotPosition = originalName.lastIndexOf('.')
                File(targetFile.parent, "CameraX" + UUID.randomUUID().toString() +
                                (if (dotPosition >= 0) originalName.substring(dotPosition) else ""))
            } else {
                File.createTempFile("CameraX", ".tmp")
            }
        } catch (e: IOException) {
            throw ImageCaptureException(
                    1,
                    "Failed to create temp file.",
                    e
            )
        }

/**
 * Returns at once if the v1 alias already exists, so repeated calls create at most one key.
 */
@Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        CertificateException::class
)
fun ensureV1Key() {
    if (loadAndroidKeyStore().containsAlias(DEVICE_IDENTITY_V1_ALIAS)) return
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        try {
            // A StrongBox failure surfaces as a ProviderException, StrongBoxUnavailableException
            // included. It is caught so the non-StrongBox attempt below runs; exceptions of other
            // kinds still propagate.
            generateV1Key(strongBoxPreferred = true)
            return
        } catch (e: ProviderException) {
            // Fallback to non-StrongBox generation.
        }
    }
    generateV1Key(strongBoxPreferred = false)
}

/**
 * Maps camera failures to integer codes. CameraAccessException reasons map one to one.
 * IllegalArgumentException and SecurityException have their own codes. Unrecognized reasons and
 * other throwables are logged and return 11.
 */
fun Exception.toCameraErrorCode(): Int {
    return when (this) {
        is CameraAccessException -> {
            when (reason) {
                CameraAccessException.CAMERA_DISABLED -> {
                    3
                }
                CameraAccessException.CAMERA_DISCONNECTED -> {
                    6
                }
                CameraAccessException.CAMERA_ERROR -> {
                    0
                }
                CameraAccessException.CAMERA_IN_USE -> {
                    1
                }
                CameraAccessException.MAX_CAMERAS_IN_USE -> {
                    2
                }
                else -> {
                    Log.w("CXCP", "Unexpected CameraAccessException: $this")
                    11
                }
            }
        }
        is IllegalArgumentException -> {
            7
        }
        is SecurityException -> {
            8
        }
        else -> {
            // One narrow case gets its own code: on API 28 only, a RuntimeException whose top
            // stack frame is a method named _enableShutterSound returns 10.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P &&
                            this is RuntimeException &&
                            stackTrace.getOrNull(0)?.methodName == "_enableShutterSound"
            ) {
                10
            } else {
                Log.w("CXCP", "Unexpected throwable: $this")
                11
            }
        }
    }
}

/**
 * The receiver supplies the primary camera id and the compatibility id. The details cast throws if
 * they are not a CameraConfig. The optional cameraEntry argument adds a secondary id when its
 * camera info has one.
 */
fun CameraEntry.toCompatInfo(cameraEntry: CameraEntry?): CameraIdentifier {
    val externalCameraId = cameraEntry?.cameraInfo?.getCameraId()
    val compatibilityId = (details as CameraConfig).compatibilityId
    return createCameraIdInfo(cameraInfo.getCameraId(), externalCameraId, compatibilityId)
}

/**
 * Reads the first four bytes as a big-endian int. Fewer than four bytes throws
 * IllegalArgumentException, and any extra bytes are ignored.
 */
fun fromByteArray(bytes: ByteArray): Int {
    Preconditions.checkArgument(bytes.size >= 4, "array too small: %s < %s", bytes.size, 4)
    return fromBytes(bytes[0], bytes[1], bytes[2], bytes[3])
}

// Big-endian composition of four bytes into an int
fun fromBytes(b1: Byte, b2: Byte, b3: Byte, b4: Byte): Int {
    // The lower three bytes are masked with 0xff so a negative byte is not sign-extended over the
    // higher bits. For example, bytes 1, 2, 3, -1 give 0x010203FF. The top byte needs no mask
    // because shl 24 pushes its extended bits out.
    return (b1.toInt() shl 24) or
            ((b2.toInt() and 0xff) shl 16) or
            ((b3.toInt() and 0xff) shl 8) or
            (b4.toInt() and 0xff)
}

/**
 * Generates a P-256 EC signing key under the v2 alias, with the challenge embedded in its
 * attestation. The challenge array is copied into the spec. StrongBox is requested only on API 28
 * and later, and only when strongBoxPreferred is set.
 */
@Throws(InvalidAlgorithmParameterException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class)
fun generateAttestedKeyPair(challenge: ByteArray, strongBoxPreferred: Boolean) {
    val builder = KeyGenParameterSpec.Builder(
        ATTESTED_DEVICE_IDENTITY_V2_ALIAS,
        KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY,
    )
        .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
        .setDigests(KeyProperties.DIGEST_SHA256)
        .setAttestationChallenge(challenge.copyOf())
        .setUserAuthenticationRequired(false)
    // When StrongBox is requested but missing, generateKeyPair throws. attestDeviceKey catches
    // that and retries without it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && strongBoxPreferred) {
        StrongBoxHelper.setStrongBox(builder)
    }
    KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore").apply {
        initialize(builder.build())
        generateKeyPair()
    }
}

/**
 * Same key spec as generateAttestedKeyPair but under the v1 alias and without an attestation
 * challenge.
 */
@Throws(InvalidAlgorithmParameterException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class)
fun generateV1Key(strongBoxPreferred: Boolean) {
    val builder = KeyGenParameterSpec.Builder(
            DEVICE_IDENTITY_V1_ALIAS,
            KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY,
            )
            .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
            .setDigests(KeyProperties.DIGEST_SHA256)
            .setUserAuthenticationRequired(false)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && strongBoxPreferred) {
        StrongBoxHelper.setStrongBox(builder)
    }
    KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore").apply {
        initialize(builder.build())
        generateKeyPair()
    }
}

/**
 * The cast requires the metadata to be a Camera2CameraMetadata. A camera that reports no AE modes
 * is treated as supporting only CONTROL_AE_MODE_OFF.
 */
val CameraInfoCompat.aeAvailableModes: List<Int>
    get() =
        ((this as Camera2CameraMetadata)
                .get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES)
                ?: intArrayOf(CameraMetadata.CONTROL_AE_MODE_OFF))
                .asList()

/**
 * Same pattern for autofocus: a missing list becomes an OFF-only list.
 */
val CameraInfoCompat.afAvailableModes: List<Int>
    get() =
        ((this as Camera2CameraMetadata)
                .get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)
                ?: intArrayOf(CameraMetadata.CONTROL_AF_MODE_OFF))
                .asList()

/**
 * Same pattern for auto white balance: a missing list becomes an OFF-only list.
 */
val CameraInfoCompat.awbAvailableModes: List<Int>
    get() =
        ((this as Camera2CameraMetadata)
                .get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES)
                ?: intArrayOf(CameraMetadata.CONTROL_AWB_MODE_OFF))
                .asList()

/**
 * Delegates to getDrawableCompat unchanged, including its fallbacks and the sUseThemedDrawable
 * flag.
 */
fun getDrawable(
        resolver: Context,
        context: Context,
        resId: Int,
        themeOverride: Resources.Theme?,
): Drawable? = getDrawableCompat(resolver, context, resId, themeOverride)

fun createRtpDataRequest(port: Int): DataSpec {
    return DataSpec(Uri.parse("rtp://0.0.0.0:$port"))
}

/**
 * Creates the attested v2 key from a server challenge, or reuses it if it already exists, and
 * returns getAttestedDeviceKeyMetadata. On first creation the challenge is stored, and a later
 * call that has to create the key again must present the same challenge.
 */
@Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableKeyException::class,
        CertificateException::class
)
fun attestDeviceKey(context: Context, encodedChallenge: String): Map<String, Any?> {
    // Decoding uses the same flags as encodeBase64. A decode failure becomes an
    // IllegalStateException, while a wrong length below becomes an IllegalArgumentException.
    val challenge = runCatching {
        Base64.decode(encodedChallenge, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
    }.getOrElse { throw IllegalStateException("ATTESTED_DEVICE_KEY_CHALLENGE_INVALID") }
    require(challenge.size == 32) { "ATTESTED_DEVICE_KEY_CHALLENGE_INVALID" }

    val prefs = context.getSharedPreferences("fenrerix_device_key_attestation", Context.MODE_PRIVATE)
    // A stored value that no longer decodes is treated as absent, so the comparison below is
    // skipped.
    val storedChallenge = prefs.getString(ATTESTED_CHALLENGE_PREF, null)
        ?.let {
            runCatching {
                Base64.decode(it, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
            }.getOrNull()
        }
    // An existing key returns its metadata right away, before the stored challenge is compared or
    // rewritten.
    if (loadAndroidKeyStore().containsAlias(ATTESTED_DEVICE_IDENTITY_V2_ALIAS)) {
        return getAttestedDeviceKeyMetadata()
    }
    // MessageDigest.isEqual compares the two byte arrays by content. A different challenge throws
    // instead of creating a key bound to it.
    if (storedChallenge != null && !MessageDigest.isEqual(storedChallenge, challenge)) {
        throw IllegalStateException("ATTESTED_DEVICE_KEY_CHALLENGE_MISMATCH")
    }
    if (!loadAndroidKeyStore().containsAlias(ATTESTED_DEVICE_IDENTITY_V2_ALIAS)) {
        var generated = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                generateAttestedKeyPair(challenge, strongBoxPreferred = true)
                generated = true
            } catch (e: StrongBoxUnavailableException) {
                // Fall back to a key without StrongBox below
            } catch (e: ProviderException) {
                // A ProviderException from the StrongBox attempt counts as success only if a key
                // under the alias exists afterwards. Otherwise the non-StrongBox attempt runs.
                if (loadAndroidKeyStore().containsAlias(ATTESTED_DEVICE_IDENTITY_V2_ALIAS)) {
                    generated = true
                }
            }
        }
        if (!generated) {
            generateAttestedKeyPair(challenge, strongBoxPreferred = false)
        }
    }
    // commit writes synchronously and returns whether it succeeded. A false result throws here
    // after the key already exists, and a later call then takes the early return above.
    check(prefs.edit().putString(ATTESTED_CHALLENGE_PREF, encodeBase64(challenge)).commit()) {
        "ATTESTED_DEVICE_KEY_CHALLENGE_STORE_FAILED"
    }
    return getAttestedDeviceKeyMetadata()
}

/**
 * Returns the v1 identity's public key, fingerprint and hardware backing, creating the key first
 * through ensureV1Key. It has the same fields as getAttestedDeviceKeyMetadata except the
 * certificate chain.
 */
@Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableKeyException::class,
        CertificateException::class
)
fun getDeviceIdentityV1(): Map<String, Any?> {
    ensureV1Key()
    val keyStore = loadAndroidKeyStore()
    val privateKey = keyStore.getKey(DEVICE_IDENTITY_V1_ALIAS, null)
        ?: throw IllegalStateException("DEVICE_PRIVATE_KEY_UNAVAILABLE")
    val certificate = keyStore.getCertificate(DEVICE_IDENTITY_V1_ALIAS)
        ?: throw IllegalStateException("DEVICE_PUBLIC_KEY_UNAVAILABLE")
    val publicKey = certificate.publicKey.encoded
    // As with the v2 metadata, a failed KeyInfo lookup yields null and both hardware flags report
    // false.
    val keyInfo = runCatching {
        KeyFactory.getInstance(privateKey.algorithm, "AndroidKeyStore")
            .getKeySpec(privateKey, KeyInfo::class.java) as KeyInfo
    }.getOrNull()
    val insideSecureHardware = keyInfo?.isInsideSecureHardware == true
    val strongBoxBacked = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        keyInfo?.securityLevel == KeyProperties.SECURITY_LEVEL_STRONGBOX
    return mapOf(
        "publicKeySpki" to encodeBase64(publicKey),
        "publicKeyFingerprint" to encodeBase64(MessageDigest.getInstance("SHA-256").digest(publicKey)),
        "hardwareBacked" to insideSecureHardware,
        "strongBoxBacked" to strongBoxBacked,
        "algorithm" to "EC_P256_SHA256",
    )
}
