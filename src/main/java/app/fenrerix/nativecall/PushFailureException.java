package app.fenrerix.nativecall;

public final class PushFailureException extends Exception {
   public final String provider;

   /**
    * Only the message is checked. The provider is stored as given, null included.
    */
   public PushFailureException(String provider, String message) {
      super(message);
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
      this.provider = provider;
   }

   // Push diagnostics that the native call helpers log under this class's name; they go to the
   // FenrerixPush log through PushTokenScheduler.
   public static void logInfo(String event, kotlin.Pair... fields) {
      PushTokenScheduler.logInfo(event, fields);
   }

   public static void logFailure(String event, kotlin.Pair... fields) {
      PushTokenScheduler.logWarning(event, fields);
   }

   public static String hashToken(String token) {
      return PushTokenScheduler.hashToken(token);
   }
}
