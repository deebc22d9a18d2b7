/*
 * Immutable value holding an optional HTTP status and a body string, with equality and hashing
 * over both fields.
 */
package app.fenrerix.nativecall;

public final class NativeHttpResponse {
    public final String body;
    public final Integer status;

    public NativeHttpResponse(Integer num, String str) {
        this.status = num;
        this.body = str;
    }

    @Override
    public final boolean equals(Object obj) {
        // The same reference is equal at once. Otherwise both status and body must match, and
        // areEqual treats two null statuses as equal.
        if (this != obj) {
            if (!(obj instanceof NativeHttpResponse)) {
                return false;
            }
            NativeHttpResponse nativeHttpResponse = (NativeHttpResponse) obj;
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.status, nativeHttpResponse.status) || !kotlin.jvm.internal.Intrinsics.areEqual(this.body, nativeHttpResponse.body)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Integer num = this.status;
        // A null status counts as 0, so status 200 contributes 200 * 31 = 6200 before the body's
        // hash is added.
        return this.body.hashCode() + ((num == null ? 0 : num.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        return "NativeCallActionHttpResponse(status=" + this.status + ", body=" + this.body + ")";
    }
}
