package app.fenrerix.nativecall

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

/**
 * Call audio routing: communication mode, the output device and transient audio focus. Callers hold
 * `lock` around every change. The mode and speakerphone state from before the first change are
 * remembered, so `stopCommunication` puts them back.
 */
object AudioRouteManager {
    @JvmField val lock = Any()

    // The route Dart chose; null lets startCommunication pick by call type.
    @JvmField var preferredDevice: AudioRoute? = null

    // While locked, a pending delayed stop does not release the route.
    @JvmField var routeLocked = false
    @JvmField var focusGranted = false

    // A delayed operation (DispatchRunnable kind 5) runs only while it is still this one and no
    // apply is in progress.
    @JvmField var pendingOperation: Runnable? = null
    @JvmField var busy = false

    private var savedMode: Int? = null
    private var savedSpeakerphone = false
    private var focusRequest: AudioFocusRequest? = null
    private val focusListener = AudioFocusListener(0)

    @JvmStatic
    fun getAudioManager(context: Context): AudioManager =
        context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    @JvmStatic
    fun cancelDelayedStop() {
        synchronized(lock) { pendingOperation = null }
    }

    /** Applies the pending delayed stop, unless Dart has locked the route since it was scheduled. */
    @JvmStatic
    fun apply(context: Context) {
        synchronized(lock) {
            busy = true
            try {
                if (!routeLocked) stopCommunication(context)
            } finally {
                busy = false
            }
        }
    }

    /** Remembers the state from before the call only once, so repeated setups keep the original. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun rememberAudioState(manager: AudioManager) {
        if (savedMode == null) {
            savedMode = manager.mode
            savedSpeakerphone = manager.isSpeakerphoneOn
        }
    }

    @JvmStatic
    fun isExternalDevice(route: AudioRoute): Boolean =
        route == AudioRoute.BLUETOOTH || route == AudioRoute.WIRED ||
            route == AudioRoute.USB || route == AudioRoute.HEARING_AID

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getCurrentDevice(manager: AudioManager): AudioRoute {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return routeOf(manager.communicationDevice?.type ?: return AudioRoute.UNKNOWN)
        }
        return when {
            manager.isBluetoothScoOn -> AudioRoute.BLUETOOTH
            manager.isSpeakerphoneOn -> AudioRoute.SPEAKER
            manager.isWiredHeadsetOn -> AudioRoute.WIRED
            else -> AudioRoute.EARPIECE
        }
    }

    private fun routeOf(type: Int): AudioRoute = when (type) {
        AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> AudioRoute.EARPIECE
        AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> AudioRoute.SPEAKER
        AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_BLE_HEADSET -> AudioRoute.BLUETOOTH
        AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> AudioRoute.WIRED
        AudioDeviceInfo.TYPE_USB_HEADSET, AudioDeviceInfo.TYPE_USB_DEVICE -> AudioRoute.USB
        AudioDeviceInfo.TYPE_HEARING_AID -> AudioRoute.HEARING_AID
        else -> AudioRoute.UNKNOWN
    }

    /**
     * Selects the device for `route`. On a reapply an external device (headset, Bluetooth) that is
     * already in use is kept. Returns whether the device is now selected.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun setAudioDevice(manager: AudioManager, route: AudioRoute, reapply: Boolean): Boolean {
        if (reapply && isExternalDevice(getCurrentDevice(manager))) return true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val device = manager.availableCommunicationDevices.firstOrNull { routeOf(it.type) == route }
                ?: return false
            return manager.setCommunicationDevice(device)
        }
        manager.isSpeakerphoneOn = route == AudioRoute.SPEAKER
        return manager.isSpeakerphoneOn == (route == AudioRoute.SPEAKER)
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun requestFocus(manager: AudioManager): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val request = focusRequest ?: NotificationChannelFactory.createAudioFocusBuilder()
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                )
                .setOnAudioFocusChangeListener(focusListener)
                .build()
            focusRequest = request
            return manager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        }
        return manager.requestAudioFocus(
            focusListener,
            AudioManager.STREAM_VOICE_CALL,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    @JvmStatic
    fun createAudioState(manager: AudioManager, success: Boolean, routeApplied: Boolean): CallAudioSnapshot =
        CallAudioSnapshot(success, getCurrentDevice(manager), manager.mode, focusGranted, routeApplied)

    /**
     * Enters communication mode for a call: video calls default to the speaker, audio calls to the
     * earpiece, unless Dart chose a route. A call session that owns the audio also locks the route.
     */
    @JvmStatic
    fun startCommunication(context: Context, isVideo: Boolean, ownedByCallSession: Boolean): CallAudioSnapshot =
        synchronized(lock) {
            pendingOperation = null
            if (ownedByCallSession) routeLocked = true
            val manager = getAudioManager(context)
            rememberAudioState(manager)
            manager.mode = AudioManager.MODE_IN_COMMUNICATION
            val target = preferredDevice ?: if (isVideo) AudioRoute.SPEAKER else AudioRoute.EARPIECE
            val selected = setAudioDevice(manager, target, false)
            focusGranted = requestFocus(manager)
            createAudioState(manager, focusGranted && selected, selected)
        }

    /** Gives up focus and the chosen device and puts back the mode from before the call. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun stopCommunication(context: Context) {
        synchronized(lock) {
            val manager = getAudioManager(context)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                focusRequest?.let { manager.abandonAudioFocusRequest(it) }
            } else {
                manager.abandonAudioFocus(focusListener)
            }
            focusRequest = null
            focusGranted = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                manager.clearCommunicationDevice()
            }
            savedMode?.let {
                manager.isSpeakerphoneOn = savedSpeakerphone
                manager.mode = it
            }
            savedMode = null
            preferredDevice = null
        }
    }

    /** The current state; routeApplied tells whether the chosen route (if any) is in use. */
    @JvmStatic
    fun getAudioState(context: Context): CallAudioSnapshot {
        val manager = getAudioManager(context)
        val current = getCurrentDevice(manager)
        val wanted = preferredDevice
        return createAudioState(
            manager,
            manager.mode == AudioManager.MODE_IN_COMMUNICATION && focusGranted,
            wanted == null || current == wanted || isExternalDevice(current)
        )
    }
}
