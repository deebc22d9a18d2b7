// Stand-in for CameraX EncoderImpl's holder for posting encoder callbacks (an R8-merged lambda holder).
package encoder;

public class EncoderCallbackRelay {
    public final CodecEncoder encoder;

    public EncoderCallbackRelay(CodecEncoder encoder) {
        this.encoder = encoder;
    }
}
