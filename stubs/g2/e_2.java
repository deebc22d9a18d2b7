// Stand-in for a media3 muxer session, under the names the code calls: b = released, e = its muxer (androidx.media3.muxer.Muxer).
package g2;

public class e_2 {
    public boolean b;
    public Object e;
}
