package app.fenrerix.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import app.fenrerix.nativecall.NativeCallHelper
import app.fenrerix.nativecall.PendingStart
import java.util.concurrent.atomic.AtomicLong

/**
 * Keeps the process in the foreground (microphone, and camera for video) while a call is active.
 * Dart's `start` on the active_call_foreground channel registers a pending start and starts this
 * service; the service settles that start once it is in the foreground, and the start times out
 * after 4.5 s otherwise. The companion holds the state that channel reports.
 */
class FenrerixActiveCallForegroundService : Service() {
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    if (intent?.action != ACTION_START) {
      stopSelf(startId)
      return START_NOT_STICKY
    }
    val requestId = intent.getLongExtra("request_id", -1L)
    val isVideo = intent.getBooleanExtra("is_video", false)
    try {
      val notification = buildNotification(isVideo)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        var types = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
        if (isVideo) {
          types = types or ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA
        }
        startForeground(NOTIFICATION_ID, notification, types)
      } else {
        startForeground(NOTIFICATION_ID, notification)
      }
    } catch (e: RuntimeException) {
      // For example a missing foreground-service permission, or a start from the background.
      active = false
      videoCall = false
      directCallId = null
      NativeCallHelper.completePendingStart(requestId, false)
      stopSelf(startId)
      return START_NOT_STICKY
    }
    active = true
    videoCall = isVideo
    directCallId = intent.getStringExtra("direct_call_id")
    NativeCallHelper.completePendingStart(requestId, true)
    return START_NOT_STICKY
  }

  private fun buildNotification(isVideo: Boolean): Notification {
    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
      manager.createNotificationChannel(
        NotificationChannel(CHANNEL_ID, "Active call", NotificationManager.IMPORTANCE_LOW)
      )
      Notification.Builder(this, CHANNEL_ID)
    } else {
      @Suppress("DEPRECATION")
      Notification.Builder(this)
    }
    val icon = applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.sym_call_outgoing
    return builder
      .setSmallIcon(icon)
      .setContentTitle(if (isVideo) "Video call in progress" else "Call in progress")
      .setOngoing(true)
      .setCategory(Notification.CATEGORY_CALL)
      .build()
  }

  override fun onTaskRemoved(rootIntent: Intent?) {
    // Swiping the app away ends the call on the server side too.
    NativeCallHelper.notifyTaskRemoved(this, directCallId)
    super.onTaskRemoved(rootIntent)
  }

  override fun onDestroy() {
    active = false
    videoCall = false
    directCallId = null
    super.onDestroy()
  }

  override fun onBind(intent: Intent?): IBinder? = null

  companion object {
    const val ACTION_START = "app.fenrerix.app.action.START_ACTIVE_CALL"
    const val CHANNEL_ID = "fenrerix_active_call_v1"
    const val NOTIFICATION_ID = 5917700

    @JvmField val requestCounter = AtomicLong()
    @JvmField val pendingStartLock = Any()
    @JvmField @Volatile var pendingStart: PendingStart? = null

    // One main-looper handler for posting and removing start timeouts.
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField @Volatile var active = false
    @JvmField @Volatile var videoCall = false
    @JvmField @Volatile var directCallId: String? = null
  }
}
