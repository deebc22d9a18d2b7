// Stand-in for kotlin.ResultKt.createFailure (wraps a throwable as a failed result; reports nothing).
package errors;

public final class FailureFactory {
    private FailureFactory() {
    }

    public static Object reportFailure(Throwable exception) {
        return new core.Failure(exception);
    }
}
