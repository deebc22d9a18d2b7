/*
 * Immutable value holding a call event type string and a flag saying whether the event was
 * cryptographically verified, with value equality over both fields and a readable text form.
 */
package app.fenrerix.nativecall;

import kotlin.jvm.internal.Intrinsics;

public final class CallEvent {
    public final boolean cryptographicallyVerified;
    public final String eventType;

    public CallEvent(String eventType, boolean cryptographicallyVerified) {
        this.eventType = eventType;
        this.cryptographicallyVerified = cryptographicallyVerified;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CallEvent)) {
            return false;
        }

        CallEvent callEvent = (CallEvent) obj;
        return Intrinsics.areEqual(this.eventType, callEvent.eventType) && this.cryptographicallyVerified == callEvent.cryptographicallyVerified;
    }

    public int hashCode() {
        // The event type hash is multiplied by 31 and the boolean hash is added, so any two
        // objects that equals accepts get the same hash.
        return Boolean.hashCode(this.cryptographicallyVerified) + (this.eventType.hashCode() * 31);
    }

    public String toString() {
        String str = this.eventType;
        boolean verified = this.cryptographicallyVerified;
        StringBuilder sb = new StringBuilder("Call(eventType=");
        sb.append(str);
        sb.append(", cryptographicallyVerified=");
        sb.append(verified);
        sb.append(")");
        
        return sb.toString();
    }
}
