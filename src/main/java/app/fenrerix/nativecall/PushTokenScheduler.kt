/*
 * Queues a persisted, network-bound JobScheduler job that runs FenrerixPushTokenUploadJobService
 * for the "huawei" or "fcm" provider, and logs the outcome. A failed Huawei schedule is recorded
 * through NativeCallHelper, while an FCM failure only produces a warning log. The log helpers
 * flatten each event and its fields into a single sanitized key=value line under the tag
 * FenrerixPush. hashToken gives a short digest so a token can be logged without its raw value.
 */
package app.fenrerix.nativecall

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import android.util.Log
import app.fenrerix.app.FenrerixPushTokenUploadJobService
import java.security.MessageDigest
import java.util.Locale

internal object PushTokenScheduler {
    @JvmStatic
    fun scheduleTokenUpload(context: Context, provider: String) {
        // Example: " Huawei " becomes "huawei". Any value other than "huawei" or "fcm" returns
        // without scheduling or logging.
        val normalizedProvider = provider.trim().lowercase(Locale.ROOT)
        if (normalizedProvider != "huawei" && normalizedProvider != "fcm") {
            return
        }

        val extras = PersistableBundle().apply {
            putString("provider", normalizedProvider)
        }
        // Each provider has one fixed job id, so a new schedule replaces that provider's pending
        // job rather than adding a second one.
        val jobId = if (normalizedProvider == "huawei") 5_917_442 else 5_917_441
        // The first retry waits 15 seconds, and later waits grow exponentially. The persisted flag
        // keeps the job across a device reboot.
        val job = JobInfo.Builder(
            jobId,
            ComponentName(
                context.applicationContext,
                FenrerixPushTokenUploadJobService::class.java
            )
        )
            .setExtras(extras)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPersisted(true)
            .setBackoffCriteria(15_000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
            .build()
        try {
            val scheduler = context.getSystemService(
                Context.JOB_SCHEDULER_SERVICE
            ) as JobScheduler
            val result = scheduler.schedule(job)
            logInfo(
                "push.token_upload.scheduled",
                "provider" to normalizedProvider,
                "result" to result,
                "networkRequired" to true,
                "persisted" to true
            )
            // Only Huawei records a non-success result; for FCM the result value in the log above
            // is the only trace.
            if (result != JobScheduler.RESULT_SUCCESS && normalizedProvider == "huawei") {
                NativeCallHelper.recordHuaweiUploadScheduleError(
                    context,
                    "JobSchedulerResultFailure"
                )
            }
        } catch (throwable: Exception) {
            // Any exception from getting the service or scheduling the job is caught, so
            // scheduling failures never reach the caller.
            if (normalizedProvider == "huawei") {
                NativeCallHelper.recordHuaweiUploadScheduleError(
                    context, throwable.javaClass.simpleName
                )
            } else {
                logWarning(
                    "push.token_upload.schedule_error",
                    "provider" to normalizedProvider,
                    "errorClass" to throwable.javaClass.simpleName
                )
            }
        }
    }

    /**
     * Collapses each run of CR, LF or tab into one space, trims, then keeps at most 120
     * characters. Example: "a\r\n\tb " becomes "a b".
     */
    fun sanitize(value: String): String {
        return value.replace(Regex("[\\r\\n\\t]+"), " ")
            .trim()
            .take(120)
    }

    /**
     * Example: formatLog("x", "k" to null) gives "x k=null". Keys and values are sanitized
     * separately, so each one is capped at 120 characters on its own.
     */
    fun formatLog(event: String, vararg fields: Pair<String, Any?>): String {
        return buildString {
            append(sanitize(event))
            fields.forEach { (key, value) ->
                append(' ')
                append(sanitize(key))
                append('=')
                append(sanitize(value?.toString() ?: "null"))
            }
        }
    }

    @JvmStatic
    fun logInfo(event: String, vararg fields: Pair<String, Any?>) {
        Log.i("FenrerixPush", formatLog(event, *fields))
    }

    @JvmStatic
    fun logWarning(event: String, vararg fields: Pair<String, Any?>) {
        Log.w("FenrerixPush", formatLog(event, *fields))
    }

    @JvmStatic
    fun hashToken(token: String): String {
        val trimmed = token.trim()
        val hex = if (trimmed.isEmpty()) {
            ""
        } else {
            val bytes = MessageDigest.getInstance("SHA-256").digest(
                trimmed.toByteArray(Charsets.UTF_8)
            )
            bytes.joinToString("") { "%02x".format(it.toInt() and 0xff) }
        }
        if (hex.isEmpty()) {
            return "blank"
        }
        return hex.take(16)
    }
}
