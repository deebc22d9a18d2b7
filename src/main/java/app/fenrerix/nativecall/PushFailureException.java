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
}
