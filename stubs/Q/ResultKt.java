// Stand-in for kotlin.ResultKt, under the name the code calls.
package Q;

public final class ResultKt {
    private ResultKt() {
    }

    public static Object createFailure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }
}
