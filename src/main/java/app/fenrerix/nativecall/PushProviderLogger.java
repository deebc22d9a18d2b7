/*
 * Both methods resolve the release channel from the literal "huawei_android" (trimmed, then
 * lowercased with Locale.ROOT) and the provider from "huawei" via TraceSupport.normalize. They
 * then compare these against the google_android/fcm and huawei_android/huawei pairings; neither
 * method returns a value.
 */
package app.fenrerix.nativecall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class PushProviderLogger {
   public static final Object INSTANCE = null;

   static {
      new Handler(Looper.getMainLooper());
      new LinkedHashMap<>();
   }

   // Resolves the release channel and provider; the results are not used further.
   public static void logProviderSelection(Context context, String event, Map extra) {
      String channel = kotlin.text.StringsKt.trim("huawei_android").toString();
      Locale locale = Locale.ROOT;
      String releaseChannel = channel.toLowerCase(locale);
      String provider = TraceSupport.normalize("huawei");
      // With the built-in channel, the first part is true because the channel is not
      // google_android, and the second part matches too, so the huawei provider check is reached.
      if ((!releaseChannel.equals("google_android") || !provider.equals("fcm")) && releaseChannel.equals("huawei_android")) {
         provider.equals("huawei");
      }
      releaseChannel.equals("google_android");
      releaseChannel.equals("huawei_android");
   }

   /**
    * Reads the wall clock, then repeats the channel and provider resolution done in
    * logProviderSelection.
    */
   public static void onPostFailed(Context context, String event, Map extra) {
      System.currentTimeMillis();
      String channel = kotlin.text.StringsKt.trim("huawei_android").toString();
      Locale locale = Locale.ROOT;
      String releaseChannel = channel.toLowerCase(locale);
      String provider = TraceSupport.normalize("huawei");
      if ((!releaseChannel.equals("google_android") || !provider.equals("fcm")) && releaseChannel.equals("huawei_android")) {
         provider.equals("huawei");
      }
      releaseChannel.equals("google_android");
      releaseChannel.equals("huawei_android");
   }
}
