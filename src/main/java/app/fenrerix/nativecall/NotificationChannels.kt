/*
 * Builds the app's notification channels on Android 8.0 and later. Existing channels serve as
 * setting templates, legacy ids are deleted, and then the messages, chat system, incoming-call,
 * missed-call and system-alert channels are created in that order.
 * NotificationChannelHelper.ensureGroup runs before each channel is built. isCustomized and
 * findExistingChannel decide which existing channel, if any, passes its user-chosen settings to
 * the newest chat channel.
 */
package app.fenrerix.nativecall

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import app.camera.NotificationChannelHelper
import app.fenrerix.app.R

internal object NotificationChannels {
    /**
     * Ordered oldest to newest; createChannels always creates v7, and it refreshes v5 and v6 only
     * when they already exist.
     */
    val chatChannelIds = listOf(
        "fenrerix_huawei_chat_system_v5",
        "fenrerix_huawei_chat_system_v6",
        "fenrerix_huawei_chat_system_v7"
    )
    private val callChannelIds = listOf(
        "fenrerix_huawei_incoming_calls_v5",
        "fenrerix_huawei_incoming_calls_v6",
        "fenrerix_huawei_incoming_calls_v7"
    )
    /**
     * Each id is passed to NotificationChannelFactory.checkChannel after the incoming-calls
     * channel has been created.
     */
    val fallbackCallChannelIds = listOf(
        "fenrerix_huawei_call_fallback_v5",
        "fenrerix_huawei_call_fallback_v6"
    )

    /**
     * These ids are deleted on every createChannels call, so they are removed again if they ever
     * reappear.
     */
    val legacyChannelIds = listOf(
        "fenrerix_messages_v3",
        "fenrerix_messages_v4",
        "fenrerix_missed_calls_v3",
        "system_alerts"
    )

    @JvmStatic
    fun createChannels(context: Context) {
        // Notification channels do not exist below API 26, so older devices return without doing
        // any work.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // v6 is listed before v5, so a customized v6 wins. If v6 exists but is untouched while v5
        // was customized, the v5 channel is returned instead.
        val chatTemplate = findExistingChannel(
            manager,
            listOf("fenrerix_huawei_chat_system_v6", "fenrerix_huawei_chat_system_v5")
        )
        findExistingChannel(
            manager,
            listOf(
                "fenrerix_huawei_incoming_calls_v7",
                "fenrerix_huawei_incoming_calls_v6",
                "fenrerix_huawei_call_fallback_v6",
                "fenrerix_huawei_incoming_calls_v5",
                "fenrerix_huawei_call_fallback_v5"
            )
        )
        legacyChannelIds.forEach { manager.deleteNotificationChannel(it) }
        // Default notification sound, shared by every channel except incoming calls.
        val systemSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val systemSoundAttrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        // Points at the raw resource fenrerix_incoming_ringtone inside this app's own package.
        val ringtoneSound = Uri.parse(
            "android.resource://${context.packageName}/raw/fenrerix_incoming_ringtone"
        )
        val ringtoneSoundAttrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        NotificationChannelHelper.ensureGroup()
        val chatChannel = NotificationChannelFactory.createMessagesChannel(
            context.getString(R.string.fenrerix_messages_channel_name)
        ).apply {
            description =
                context.getString(R.string.fenrerix_messages_channel_description)
            NotificationChannelFactory.setLockscreenPublic(this)
            NotificationChannelFactory.enableVibration(this)
            NotificationChannelFactory.enableLights(this)
            lightColor = Color.rgb(74, 222, 128)
            NotificationChannelFactory.enableBadge(this)
            setSound(systemSound, systemSoundAttrs)
        }
        // Android keeps user-changed settings when an existing channel id is created again, so
        // these defaults mostly apply on first creation.
        manager.createNotificationChannel(chatChannel)

        // Example: if only v5 is already present, this yields [v5, v7]. v6 is skipped, and v7 is
        // always kept.
        val preferredChatChannelIds = chatChannelIds.filter { id ->
            id == "fenrerix_huawei_chat_system_v7" || manager.getNotificationChannel(id) != null
        }
        preferredChatChannelIds.forEach { id ->
            val name = context.getString(R.string.fenrerix_chat_system_channel_name)
            val description = context.getString(R.string.fenrerix_chat_system_channel_description)
            val inheritTemplate = id == "fenrerix_huawei_chat_system_v7"
            // Only the newest chat channel inherits user settings, and only when no Huawei channel exists
            val template = if (inheritTemplate
                && NotificationChannelHelper.findHuaweiChannel(manager) == null
            ) {
                chatTemplate
            } else {
                null
            }
            // A template is only copied when the user actually changed it; an untouched or missing
            // template falls back to the defaults below.
            val inheritedTemplate = template
                ?.takeIf { isCustomized(it) }
            // Example: a template the user lowered to IMPORTANCE_LOW gives v7 the same low
            // importance; with no inherited template, the importance is HIGH.
            val importance = inheritedTemplate?.importance
                ?: NotificationManager.IMPORTANCE_HIGH
            NotificationChannelHelper.ensureGroup()
            val channel = NotificationChannelFactory.createChannel(importance, id, name).apply {
                this.description = description
                if (inheritedTemplate != null) {
                    lockscreenVisibility = inheritedTemplate.lockscreenVisibility
                    enableVibration(inheritedTemplate.shouldVibrate())
                    // A null pattern leaves the new channel's default pattern in place.
                    inheritedTemplate.vibrationPattern?.let { vibrationPattern = it }
                    enableLights(inheritedTemplate.shouldShowLights())
                    lightColor = inheritedTemplate.lightColor
                    setShowBadge(inheritedTemplate.canShowBadge())
                    // Sound and audio attributes are copied as they are, so a template the user
                    // silenced gives a silent v7.
                    setSound(inheritedTemplate.sound, inheritedTemplate.audioAttributes)
                } else {
                    NotificationChannelFactory.setLockscreenPublic(this)
                    NotificationChannelFactory.enableVibration(this)
                    NotificationChannelFactory.enableLights(this)
                    lightColor = Color.rgb(74, 222, 128)
                    NotificationChannelFactory.enableBadge(this)
                    setSound(systemSound, systemSoundAttrs)
                }
            }
            manager.createNotificationChannel(channel)
        }

        NotificationChannelHelper.ensureGroup()
        val callChannel = NotificationChannelFactory.createIncomingCallsChannel(
            context.getString(R.string.fenrerix_incoming_calls_channel_name)
        ).apply {
            description =
                context.getString(R.string.fenrerix_incoming_calls_channel_description)
            NotificationChannelFactory.setLockscreenPublic(this)
            NotificationChannelFactory.enableVibration(this)
            NotificationChannelFactory.enableLights(this)
            lightColor = Color.rgb(74, 222, 128)
            NotificationChannelFactory.enableBadge(this)
            // Unlike the other channels, this one plays the bundled ringtone with ringtone usage
            // attributes.
            setSound(ringtoneSound, ringtoneSoundAttrs)
        }
        manager.createNotificationChannel(callChannel)

        fallbackCallChannelIds.forEach { id ->
            NotificationChannelFactory.checkChannel(manager, id)
        }

        NotificationChannelHelper.ensureGroup()
        val missedCallChannel = NotificationChannelFactory.createMissedCallsChannel(
            context.getString(R.string.fenrerix_missed_calls_channel_name)
        ).apply {
            description =
                context.getString(R.string.fenrerix_missed_calls_channel_description)
            NotificationChannelFactory.setLockscreenPublic(this)
            NotificationChannelFactory.enableVibration(this)
            NotificationChannelFactory.enableLights(this)
            lightColor = Color.rgb(74, 222, 128)
            NotificationChannelFactory.enableBadge(this)
            setSound(systemSound, systemSoundAttrs)
        }
        manager.createNotificationChannel(missedCallChannel)

        NotificationChannelHelper.ensureGroup()
        val alertChannel = NotificationChannelFactory.createSystemAlertsChannel(
            context.getString(R.string.fenrerix_system_alerts_channel_name)
        ).apply {
            description =
                context.getString(R.string.fenrerix_system_alerts_channel_description)
            NotificationChannelFactory.setLockscreenPublic(this)
            NotificationChannelFactory.enableVibration(this)
            NotificationChannelFactory.enableLights(this)
            lightColor = Color.rgb(74, 222, 128)
            NotificationChannelFactory.enableBadge(this)
            setSound(systemSound, systemSoundAttrs)
        }
        manager.createNotificationChannel(alertChannel)
    }

    /**
     * Returns true when the channel is blocked (IMPORTANCE_NONE) on any version. On API 29 and
     * above it also counts a user-set importance, and on API 30 and above a user-set sound,
     * because those checks only exist from those levels. On older devices only a blocked channel
     * counts as customized.
     */
    fun isCustomized(channel: NotificationChannel): Boolean {
        val importanceCustomized = channel.importance == NotificationManager.IMPORTANCE_NONE ||
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && channel.hasUserSetImportance())
        return importanceCustomized ||
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && channel.hasUserSetSound())
    }

    /**
     * Walks the ids in order and returns the first customized channel. If none is customized, it
     * returns the first one that exists, or null when none exist.
     */
    fun findExistingChannel(
        manager: NotificationManager,
        channelIds: List<String>
    ): NotificationChannel? {
        var firstExistingChannel: NotificationChannel? = null
        channelIds.forEach { channelId ->
            val channel = manager.getNotificationChannel(channelId) ?: return@forEach
            if (firstExistingChannel == null) {
                firstExistingChannel = channel
            }
            if (isCustomized(channel)) {
                // Returns as soon as a customized channel is found, so later ids are never looked
                // up.
                return channel
            }
        }
        return firstExistingChannel
    }
}
