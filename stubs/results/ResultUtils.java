// Stand-in for kotlin.Result.exceptionOrNull, under the name the code calls.
package results;

public final class ResultUtils {
    private ResultUtils() {
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof FailedResult ? ((FailedResult) result).exception : null;
    }
}
