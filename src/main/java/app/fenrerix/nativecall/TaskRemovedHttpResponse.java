/*
 * Holds the HTTP status and response body of one task-removed request as an immutable value.
 * Equality compares both fields with null-aware checks. hashCode treats a null status as 0 and
 * combines it with the body's hash using the usual times-31 step; it calls body.hashCode()
 * directly, so the body must be non-null before the value is hashed.
 */
package app.fenrerix.nativecall;

/** HTTP status and body of a task-removed request. `status` may be null. */
public final class TaskRemovedHttpResponse {
    public final Integer status;
    public final String body;

    public TaskRemovedHttpResponse(Integer status, String body) {
        this.status = status;
        this.body = body;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TaskRemovedHttpResponse)) return false;
        TaskRemovedHttpResponse that = (TaskRemovedHttpResponse) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.status, that.status)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.body, that.body)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        Integer s = status;
        int result = (s == null ? 0 : s.hashCode());
        result = result * 31 + body.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "FenrerixCallTaskRemovedHttpResponse(status=" + status + ", body=" + body + ")";
    }
}
