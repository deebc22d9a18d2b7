// Stand-in for media3's Muxer.MuxerException, under the name the code calls.
package g2;

public class j_2 extends Exception {
    public j_2(String message, Throwable cause) {
        super(message, cause);
    }
}
