// Stand-in for R8-merged Kotlin/Guava helpers under the name the code calls: failureOf = kotlin.ResultKt.createFailure
// (as a results.FailedResult), checkState = com.google.common.base.Preconditions.checkState.
package support;

public final class RuntimeSupport {
    private RuntimeSupport() {
    }

    public static Object failureOf(Throwable exception) {
        return new results.FailedResult(exception);
    }

    public static void checkState(boolean expression) {
        com.google.common.base.Preconditions.checkState(expression);
    }
}
