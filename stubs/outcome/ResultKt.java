// Stand-in for kotlin.ResultKt (createFailure), under the name the code calls.
package outcome;

public final class ResultKt {
    private ResultKt() {
    }

    public static Object createFailure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }
}
