// Stand-in for kotlin.io.LinesSequence (kind 1: the lines of a BufferedReader), which R8 merged under this name.
package Y4;

import java.io.BufferedReader;
import java.util.Iterator;

public final class r_2 implements kotlin.sequences.Sequence<String> {
    private final kotlin.sequences.Sequence<String> lines;

    public r_2(int kind, BufferedReader reader) {
        lines = kotlin.io.TextStreamsKt.lineSequence(reader);
    }

    @Override
    public Iterator<String> iterator() {
        return lines.iterator();
    }
}
