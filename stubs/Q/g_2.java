// Stand-in for kotlin.ResultKt (createFailure), under the name the code calls.
package Q;

public final class g_2 {
    private g_2() {
    }

    public static Object i(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }

    /** ResultKt.throwOnFailure. */
    public static void B(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }
}
