// Stand-in for media3's androidx.media3.muxer.Muxer, under the names the code calls: l = addMetadataEntry,
// f = addTrack (returns the track index).
package g2;

public interface f_2 {
    void l(androidx.media3.container.MdtaMetadataEntry entry) throws j_2;

    int f(Q0.q_2 format) throws j_2;
}
