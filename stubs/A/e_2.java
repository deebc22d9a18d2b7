// Stand-in for R8-outlined helpers of Kotlin data-class toString/hashCode (StringBuilder runs, long hash step).
package A;

public final class e_2 {
    private e_2() {
    }

    public static StringBuilder n(Object a, Object b, Object c, Object d, Object e) {
        return app.camera.StringHelpers.concatToBuilder(a, b, c, d, e);
    }

    public static void u(StringBuilder builder, Object a, Object b, Object c, Object d) {
        app.camera.StringHelpers.appendParts(builder, a, b, c, d);
    }

    public static int f(long value, int acc, int multiplier) {
        return app.camera.StringHelpers.mixLong(value, acc, multiplier);
    }
}
