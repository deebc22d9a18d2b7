/*
 * A single Comparator whose kind picks the ordering. Kind 0 sorts StoryMergePart by partIndex, 1
 * sorts NativeCallActionJournal by claimedAtMs, and 2 sorts Pairs by the updatedAt of their
 * NativeCallRecord. Any other value sorts RemovedRecord by queuedAtMs. Each case uses Kotlin's
 * compareValues, which puts null first, and casts its arguments, so using elements of the wrong
 * type for the kind throws ClassCastException.
 */
package app.fenrerix.nativecall;

import java.util.Comparator;

public final class PushComparator implements Comparator {
   // Selects which record type and field are compared.
   public final int kind;

   public PushComparator(int kind) {
      super();
      this.kind = kind;
   }

   @Override
   public final int compare(Object first, Object second) {
      switch (this.kind) {
      case 0:
         return kotlin.comparisons.ComparisonsKt.compareValues(((StoryMergePart) first).partIndex, ((StoryMergePart) second).partIndex);
      case 1:
         return kotlin.comparisons.ComparisonsKt.compareValues(((NativeCallActionJournal) first).claimedAtMs, ((NativeCallActionJournal) second).claimedAtMs);
      case 2:
         // Newest first.
         return kotlin.comparisons.ComparisonsKt.compareValues(((NativeCallRecord) ((kotlin.Pair) second).getSecond()).updatedAt, ((NativeCallRecord) ((kotlin.Pair) first).getSecond()).updatedAt);
      default:
         return kotlin.comparisons.ComparisonsKt.compareValues(((RemovedRecord) first).queuedAtMs, ((RemovedRecord) second).queuedAtMs);
      }
   }
}
