// Stand-in for the media3 muxer holder whose c is the open muxer session (g2.e_2), under the names the code calls.
package A3;

public class p {
    public Object c;
}
