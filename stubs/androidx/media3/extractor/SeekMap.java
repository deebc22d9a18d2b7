// Stand-in for androidx.media3.extractor.SeekMap (media3-extractor); only its Unseekable, a stream that can't be seeked,
// is used here.
package androidx.media3.extractor;

public interface SeekMap {
    final class Unseekable {
        public final long durationUs;

        public Unseekable(long durationUs) {
            this.durationUs = durationUs;
        }

        public boolean isSeekable() {
            return false;
        }
    }
}
