/*
 * Holds an immutable record of the app's runtime state: socket connection, process foreground,
 * activity resumed and visible, whether a conversation is visible and its ID, and user presence.
 * toMap exports it as a map of plain key-value pairs, and toString prints a readable form.
 * hashCode and equals cover all seven fields, so two snapshots of identical states compare equal.
 */
package app.fenrerix.nativecall;

import java.util.Map;

public final class RuntimeSnapshot {
   public final boolean socketConnected;
   public final boolean processForeground;
   public final boolean activityResumed;
   public final boolean activityVisible;
   public final boolean conversationVisible;
   public final String currentConversationId;
   public final boolean userPresence;

   public RuntimeSnapshot(boolean socketConnected, boolean processForeground, boolean activityResumed, boolean activityVisible, boolean conversationVisible, String currentConversationId, boolean userPresence) {
      // Only currentConversationId is an object, and it is rejected when null, which lets hashCode
      // call its hashCode without a check.
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(currentConversationId, "currentConversationId");
      this.socketConnected = socketConnected;
      this.processForeground = processForeground;
      this.activityResumed = activityResumed;
      this.activityVisible = activityVisible;
      this.conversationVisible = conversationVisible;
      this.currentConversationId = currentConversationId;
      this.userPresence = userPresence;
   }

   /**
    * Builds the map from eight pairs in a fixed order; Kotlin's mapOf keeps insertion order when
    * iterating, so consumers see the keys in the order listed.
    */
   public final Map toMap() {
      kotlin.Pair[] entries = new kotlin.Pair[8];
      entries[0] = new kotlin.Pair("socketConnected", this.socketConnected);
      entries[1] = new kotlin.Pair("processForeground", this.processForeground);
      // appForeground repeats processForeground under a second key, so readers of either name get
      // the same value. That is why the map has eight entries for seven fields.
      entries[2] = new kotlin.Pair("appForeground", this.processForeground);
      entries[3] = new kotlin.Pair("activityResumed", this.activityResumed);
      entries[4] = new kotlin.Pair("activityVisible", this.activityVisible);
      entries[5] = new kotlin.Pair("conversationVisible", this.conversationVisible);
      entries[6] = new kotlin.Pair("currentConversationId", this.currentConversationId);
      entries[7] = new kotlin.Pair("userPresence", this.userPresence);
      return kotlin.collections.MapsKt.mapOf(entries);
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("FenrerixPushRuntimeSnapshot(socketConnected=");
      builder.append(this.socketConnected);
      builder.append(", processForeground=");
      builder.append(this.processForeground);
      builder.append(", activityResumed=");
      builder.append(this.activityResumed);
      builder.append(", activityVisible=");
      builder.append(this.activityVisible);
      builder.append(", conversationVisible=");
      builder.append(this.conversationVisible);
      builder.append(", currentConversationId=");
      builder.append(this.currentConversationId);
      builder.append(", userPresence=");
      builder.append(this.userPresence);
      builder.append(')');
      return builder.toString();
   }

   @Override
   public final int hashCode() {
      int result = Boolean.hashCode(this.socketConnected);
      // Standard 31-multiplier hash over the fields in constructor order, where Boolean.hashCode
      // gives 1231 for true and 1237 for false. For example, the first term is 1231 when the
      // socket is connected.
      return (((((result * 31 + Boolean.hashCode(this.processForeground)) * 31 + Boolean.hashCode(this.activityResumed)) * 31 + Boolean.hashCode(this.activityVisible)) * 31 + Boolean.hashCode(this.conversationVisible)) * 31 + this.currentConversationId.hashCode()) * 31 + Boolean.hashCode(this.userPresence);
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof RuntimeSnapshot)) {
         return false;
      } else {
         RuntimeSnapshot other = (RuntimeSnapshot) o;
         // Checks the fields one by one in constructor order and returns false at the first
         // difference.
         if (this.socketConnected != other.socketConnected) {
            return false;
         } else if (this.processForeground != other.processForeground) {
            return false;
         } else if (this.activityResumed != other.activityResumed) {
            return false;
         } else if (this.activityVisible != other.activityVisible) {
            return false;
         } else if (this.conversationVisible != other.conversationVisible) {
            return false;
         } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.currentConversationId, other.currentConversationId)) {
            return false;
         } else if (this.userPresence != other.userPresence) {
            return false;
         } else {
            return true;
         }
      }
   }
}
