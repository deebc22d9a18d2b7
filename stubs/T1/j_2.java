// Stand-in for androidx.media3.extractor.text.SubtitleParser.Factory (media3-extractor): N = Factory.UNSUPPORTED.
package T1;

public final class j_2 implements O4.d {
    public static final j_2 N = new j_2();

    private j_2() {
    }
}
