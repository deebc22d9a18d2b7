// Stand-in for kotlin.Result.exceptionOrNull, which Java can't call by its name (exceptionOrNull-impl).
package results;

public final class ResultUtils {
    private ResultUtils() {
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
    }
}
