// Stand-in for kotlin.Result.Failure (the boxed failure of a kotlin.Result), under the name the code tests for.
package results;

public final class FailedResult {
    public final Throwable exception;

    public FailedResult(Throwable exception) {
        this.exception = exception;
    }
}
