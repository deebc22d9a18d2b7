/*
 * Invalid outcome of a call validation, carrying the reason as text; equality, hash code and the
 * Invalid(reason=...) string all depend only on that reason.
 */
package app.fenrerix.nativecall;

public final class ValidationInvalid {
   public final String reason;

   /**
    * A null reason is rejected here, which lets hashCode call reason.hashCode() without a check.
    */
   public ValidationInvalid(String reason) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reason, "reason");
      this.reason = reason;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Invalid(reason=");
      builder.append(this.reason);
      builder.append(')');
      return builder.toString();
   }

   @Override
   public final int hashCode() {
      return this.reason.hashCode();
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof ValidationInvalid)) {
         return false;
      } else {
         ValidationInvalid other = (ValidationInvalid) o;
         return kotlin.jvm.internal.Intrinsics.areEqual(this.reason, other.reason);
      }
   }
}
