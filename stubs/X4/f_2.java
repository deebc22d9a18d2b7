// Stand-in for the boxed form of kotlin.Result (field a = its value, a kotlin.Result.Failure on failure).
package X4;

public final class f_2 {
    public final Object a;

    public f_2(Object a) {
        this.a = a;
    }

    /** Result.exceptionOrNull: the failure's exception, or null for a success value. */
    public static Throwable a(Object result) {
        return result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
    }
}
