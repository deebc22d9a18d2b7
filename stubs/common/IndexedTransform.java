// Stand-in for app.camera.ValueMapper (kind 18: a byte as two lower-case hex digits) as the typed Function1
// Kotlin's joinToString takes.
package common;

public final class IndexedTransform implements kotlin.jvm.functions.Function1<Byte, CharSequence> {
    private final int kind;

    public IndexedTransform(int kind) {
        this.kind = kind;
    }

    @Override
    public CharSequence invoke(Byte value) {
        return String.format("%02x", value & 255);
    }
}
