// Stand-in for media3's androidx.media3.muxer.Muxer (addMetadataEntry, addTrack returns the track index) and its
// MuxerException.
package androidx.media3.muxer;

public interface Muxer {
    void addMetadataEntry(androidx.media3.container.MdtaMetadataEntry entry) throws MuxerException;

    int addTrack(Q0.q_2 format) throws MuxerException;

    class MuxerException extends Exception {
        public MuxerException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
