// Stand-in for kotlin.Unit, under the name the code reads.
package results;

public final class VoidValue {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;

    private VoidValue() {
    }
}
