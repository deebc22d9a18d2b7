// Stand-in for an R8-merged Kotlin helper under the name the code calls: failureOf = kotlin.ResultKt.createFailure
// (as a results.FailedResult).
package support;

public final class RuntimeSupport {
    private RuntimeSupport() {
    }

    public static Object failureOf(Throwable exception) {
        return new results.FailedResult(exception);
    }
}
