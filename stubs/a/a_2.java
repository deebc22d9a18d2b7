// Stand-in for kotlin.comparisons.ComparisonsKt (compareValues), under the name the code calls.
package a;

public final class a_2 {
    private a_2() {
    }

    public static <T extends Comparable<?>> int e(T first, T second) {
        return kotlin.comparisons.ComparisonsKt.compareValues(first, second);
    }
}
