// Stand-in for kotlin.Result.exceptionOrNull on a boxed result, under the name the code calls.
package core;

public final class ResultHelper {
    private ResultHelper() {
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
    }
}
