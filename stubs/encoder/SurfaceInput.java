// Stand-in for CameraX's EncoderImpl.SurfaceInput.
package encoder;

public class SurfaceInput {
}
