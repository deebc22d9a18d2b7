package app.fenrerix.nativecall;

/** One step of a generated hashCode: {@code (acc + value.hashCode()) * multiplier}. */
public class HashCombiner {
    protected HashCombiner() {
    }

    public static int mixString(int acc, int multiplier, Object value) {
        return (acc + value.hashCode()) * multiplier;
    }

    public static int combine(int acc, int multiplier, Object value) {
        return mixString(acc, multiplier, value);
    }
}
