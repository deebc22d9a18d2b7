/*
 * Decides from stored preferences and the token store whether a notification may be shown and
 * whether a session exists, and checks numeric expiry stamps. isNotificationEnabled lets critical
 * categories through first, then applies a master switch and then one per-group switch.
 * isUserLoggedIn needs both a stored flag and a non-blank access token. isExpired depends on
 * neither.
 */
package app.fenrerix.nativecall;

import android.content.Context;
import android.content.SharedPreferences;

import app.tokenstore.SecureTokenStore;

import java.util.Locale;
import java.util.Set;

public abstract class NotificationPrefs {
    /**
     * Categories in this set bypass every user switch, including the master one.
     */
    public static final Set criticalTypes = kotlin.collections.ArraysKt.toSet(new String[]{"device_security", "device_security_changed", "trusted_device_compromised", "financial_hold_placed"});

    public static boolean isNotificationEnabled(Context context, String category) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        // Trimming and lowercasing with Locale.ROOT makes matching case-insensitive and
        // independent of the device language, so " Call_Started " becomes call_started.
        String strLower = kotlin.text.StringsKt.trim(category).toString().toLowerCase(Locale.ROOT);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(strLower, "toLowerCase(...)");
        if (criticalTypes.contains(strLower)) {
            return true;
        }
        // Missing keys default to true, so nothing is muted until a switch is stored as false.
        if (!sharedPreferences.getBoolean("flutter.notif_enabled", true)) {
            return false;
        }
        String str;
        // Groups are tried in order and the first match wins. call_started matches only the call_
        // prefix and reads the calls switch, while an unmatched category such as billing falls to
        // the system alerts switch.
        if (kotlin.collections.ArraysKt.toSet(new String[]{"message", "chat_message", "message_reaction", "chat_reaction"}).contains(strLower)
                || kotlin.text.StringsKt.startsWith(strLower, "message_", false)) {
            str = "flutter.notification_messages_enabled";
        } else if (kotlin.collections.ArraysKt.toSet(new String[]{"incoming_call", "missed_call", "group_call", "group_ended"}).contains(strLower)
                || kotlin.text.StringsKt.startsWith(strLower, "call_", false)) {
            str = "flutter.notification_calls_enabled";
        } else if (kotlin.collections.ArraysKt.toSet(new String[]{"news", "announcement", "editorial"}).contains(strLower)
                || kotlin.text.StringsKt.startsWith(strLower, "news_", false)) {
            str = "flutter.notification_news_enabled";
        } else if (kotlin.collections.ArraysKt.toSet(new String[]{"ad", "advertisement", "offer", "promotion", "promotional", "market_promotion"}).contains(strLower)
                || kotlin.text.StringsKt.startsWith(strLower, "promotion_", false) || kotlin.text.StringsKt.startsWith(strLower, "ad_", false)) {
            str = "flutter.notification_promotions_enabled";
        } else {
            str = "flutter.notification_system_alerts_enabled";
        }
        return sharedPreferences.getBoolean(str, true);
    }

    public static boolean isUserLoggedIn(Context context) {
        if (!context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getBoolean("flutter.is_logged_in", false)) {
            return false;
        }
        Object obj;
        try {
            obj = SecureTokenStore.INSTANCE.getAccessToken(context);
        } catch (Throwable th) {
            // Any failure while reading the token, checked or not, is treated as a missing token
            // instead of being thrown.
            obj = kotlin.ResultKt.createFailure(th);
        }
        String token = (String) (obj instanceof kotlin.Result.Failure ? null : obj);
        // A null, empty or whitespace-only token means logged out even when the flag is set.
        return !kotlin.text.StringsKt.isBlank(token == null ? "" : token);
    }

    public static boolean isExpired(String str) {
        Long lH;
        Long lValueOf = null;
        if (str != null && (lH = kotlin.text.StringsKt.toLongOrNull(str)) != null) {
            long jLongValue = lH.longValue();
            // Values up to 100000000000 are taken as seconds and scaled to milliseconds, and
            // larger ones are used as milliseconds. So "1000" becomes 1000000 ms and counts as
            // expired, while a null or non-numeric string is never expired.
            lValueOf = Long.valueOf(jLongValue <= 100000000000L ? jLongValue * 1000 : jLongValue);
        }
        return lValueOf != null && System.currentTimeMillis() >= lValueOf.longValue();
    }
}
