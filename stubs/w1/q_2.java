// Stand-in for androidx.media3.extractor.ExtractorsFactory (media3-extractor): b = createExtractors.
package w1;

public interface q_2 {
    n_2[] b();
}
