// Stand-in for CameraX's camera2 capture-callback wrapper type (CameraCaptureSessionCompat's executor wrapper, as its supertype).
package M;

public class p {
}
