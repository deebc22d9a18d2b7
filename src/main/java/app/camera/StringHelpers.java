package app.camera;

/**
 * Shared helpers behind the generated hashCode/toString of the value classes (nativecall, cronet).
 * One multiply-add step of a hash is {@code (acc + Long.hashCode(value)) * multiplier}; the
 * builders start or extend a toString with several parts in order.
 */
public final class StringHelpers {
    private StringHelpers() {
    }

    public static int mixLong(long value, int acc, int multiplier) {
        return (acc + Long.hashCode(value)) * multiplier;
    }

    public static int combineLong(long value, int acc, int multiplier) {
        return mixLong(value, acc, multiplier);
    }

    public static int hashLong(long value, int acc, int multiplier) {
        return mixLong(value, acc, multiplier);
    }

    public static int combineHash(long value, int acc, int multiplier) {
        return mixLong(value, acc, multiplier);
    }

    public static StringBuilder concatToBuilder(Object a, Object b, Object c, Object d, Object e) {
        StringBuilder builder = new StringBuilder();
        builder.append(a).append(b).append(c).append(d).append(e);
        return builder;
    }

    public static StringBuilder newBuilder(Object a, Object b, Object c, Object d, Object e) {
        return concatToBuilder(a, b, c, d, e);
    }

    public static StringBuilder startBuilder(Object a, Object b, Object c, Object d, Object e) {
        return concatToBuilder(a, b, c, d, e);
    }

    public static void appendParts(StringBuilder builder, Object a, Object b, Object c, Object d) {
        builder.append(a).append(b).append(c).append(d);
    }

    public static void appendFields(StringBuilder builder, Object a, Object b, Object c, Object d) {
        appendParts(builder, a, b, c, d);
    }
}
