// Stand-in for CameraX's EncoderImpl.MediaCodecCallback; released is set once the codec was reset.
package codec;

import encoder.CodecEncoder;

public class CodecCallback {
    public final CodecEncoder codec;
    public boolean released;

    public CodecCallback(CodecEncoder codec) {
        this.codec = codec;
    }
}
