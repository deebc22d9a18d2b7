/*
 * Valid outcome of a call validation, wrapping the accepted NativeIncomingCall; equality, hash
 * code and the printed form all delegate to that call.
 */
package app.fenrerix.nativecall;

public final class ValidationValid {
   public final NativeIncomingCall call;

   /**
    * call is not null-checked: equals compares with the null-safe areEqual, while hashCode calls
    * call.hashCode() directly.
    */
   public ValidationValid(NativeIncomingCall call) {
      this.call = call;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Valid(call=");
      builder.append(this.call);
      builder.append(')');
      return builder.toString();
   }

   @Override
   public final int hashCode() {
      return this.call.hashCode();
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof ValidationValid)) {
         return false;
      } else {
         ValidationValid other = (ValidationValid) o;
         return kotlin.jvm.internal.Intrinsics.areEqual(this.call, other.call);
      }
   }
}
