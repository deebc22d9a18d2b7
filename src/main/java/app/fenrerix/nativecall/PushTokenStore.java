/*
 * Persists a newly received push token for the configured provider, which the code sets to
 * "huawei" after trimming and lowercasing. The token is kept only when that provider is the
 * selected one and the trimmed token is not empty. If the token replaces a different stored token,
 * the provider's registration is invalidated first. The code then records the provider, stores the
 * token with an upload-pending flag, logs a hash of the token instead of the token itself, and
 * schedules the upload.
 */
package app.fenrerix.nativecall;

import android.content.Context;
import android.content.SharedPreferences;

import app.fenrerix.app.FenrerixPushTokenUploadJobService;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public interface PushTokenStore {
   static void storeToken(Context context, String token) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(token, "token");
      Set eventTypes = PushReceiptManager.presentedEventTypes;
      String configured = kotlin.text.StringsKt.trim("huawei").toString();
      Locale locale = Locale.ROOT;
      String provider = configured.toLowerCase(locale);
      if (provider.equals("huawei") || provider.equals("fcm")) {
         // A token for a provider that is not selected is logged and dropped without touching
         // storage.
         if (!NativeCallHelper.isSelectedProvider(context, provider)) {
            PushTokenScheduler.logInfo("push.token.ignored", new kotlin.Pair("provider", provider), new kotlin.Pair("reason", "provider_not_selected"));
            return;
         }

         String newToken = kotlin.text.StringsKt.trim(token).toString();
         if (newToken.length() != 0) {
            // FlutterSharedPreferences and the "flutter." key prefix are the file and prefix used
            // by Flutter's shared_preferences plugin, so the Dart side reads these same values.
            SharedPreferences preferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
            String stored = preferences.getString("flutter." + provider + "_token", null);
            // A missing stored token counts as empty, so the first token ever received never
            // triggers invalidation.
            String previousToken = kotlin.text.StringsKt.trim(stored == null ? "" : stored).toString();
            // A changed token invalidates the stored registration of the provider.
            if (previousToken.length() > 0 && !previousToken.equals(newToken)) {
               String key = kotlin.text.StringsKt.trim(provider).toString().toLowerCase(locale);
               if (key.equals("fcm") || key.equals("huawei")) {
                  SharedPreferences registration = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
                  SharedPreferences.Editor editor = registration.edit()
                        .putBoolean("flutter." + key + "_registration_registered", false);
                  String generationKey = "flutter." + key + "_registration_generation";
                  Map all = registration.getAll();
                  Object generation = all.get(generationKey);
                  // Accepts a stored generation saved as either Integer or Long, treats a missing
                  // entry or any other type as 0, and writes back that value plus one as an int.
                  // For example, a stored Long 4 becomes the int 5.
                  SharedPreferences.Editor invalidated = editor.putInt(generationKey,
                              (int) ((generation instanceof Integer ? ((Number) generation).intValue()
                                    : generation instanceof Long ? ((Number) generation).longValue() : 0L) + 1L))
                        .putInt("flutter." + key + "_registration_invalidated_at", NativeCallHelper.currentEpochSeconds())
                        .putString("flutter." + key + "_registration_invalidation_reason", "token_changed");
                  // The shared registration flags are reset only when they currently belong to
                  // this provider, so another provider's registration is left as it is.
                  if (kotlin.jvm.internal.Intrinsics.areEqual(registration.getString("flutter.push_registration_provider", null), key)) {
                     invalidated.putBoolean("flutter.push_registration_registered", false)
                           .putInt("flutter.push_registration_invalidated_at", NativeCallHelper.currentEpochSeconds())
                           .putString("flutter.push_registration_invalidation_reason", "token_changed");
                  }
                  invalidated.apply();
               }
            }

            NativeCallHelper.updatePushProvider(context, provider);
            // Runs even when the token is unchanged, so every non-empty token received sets the
            // upload flag and schedules an upload.
            preferences.edit().putString("flutter." + provider + "_token", newToken)
                  .putBoolean("flutter." + provider + "_upload_pending", true).apply();
            if (provider.equals("huawei")) {
               NativeCallHelper.recordHuaweiUploadQueued(context, "token_received");
            }

            kotlin.Pair[] fields = new kotlin.Pair[2];
            fields[0] = new kotlin.Pair("provider", provider);
            String tokenHash = PushTokenScheduler.hashToken(newToken);
            fields[1] = new kotlin.Pair("tokenHash", tokenHash);
            PushTokenScheduler.logInfo("push.token.persisted", fields);
            int jobId = FenrerixPushTokenUploadJobService.jobId;
            Context applicationContext = context.getApplicationContext();
            PushTokenScheduler.scheduleTokenUpload(applicationContext, provider);
         }
      }
   }
}
