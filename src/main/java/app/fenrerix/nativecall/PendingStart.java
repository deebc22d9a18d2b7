/*
 * Holds one pending foreground-service start: its request id, the timeout runnable and the
 * completion callback. Equality, hashing and text form cover all three fields.
 */
package app.fenrerix.nativecall;


public final class PendingStart {
    public final CallFgsStartCallback complete;
    public final long requestId;
    public final Runnable timeout;

    public PendingStart(long requestId, Runnable timeout, CallFgsStartCallback complete) {
        this.requestId = requestId;
        this.timeout = timeout;
        this.complete = complete;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PendingStart) {
                PendingStart pendingStart = (PendingStart) obj;
                // Timeout and callback are compared with their own equals, so two holders with the
                // same id but different callback objects differ unless those types override
                // equals.
                if (this.requestId == pendingStart.requestId && this.timeout.equals(pendingStart.timeout) && this.complete.equals(pendingStart.complete)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Expands to hash(requestId)*961 + timeout hash*31 + callback hash, which stays consistent
        // with equals.
        return this.complete.hashCode() + ((this.timeout.hashCode() + (Long.hashCode(this.requestId) * 31)) * 31);
    }

    public String toString() {
        return "PendingStart(requestId=" + this.requestId + ", timeout=" + this.timeout + ", complete=" + this.complete + ")";
    }
}
