// Stand-in for a CameraX camera2-pipe holder of a camera's metadata (a), under the name the code calls.
package r;

public final class N_2 {
    public final androidx.camera.camera2.pipe.CameraMetadata a;

    public N_2(androidx.camera.camera2.pipe.CameraMetadata metadata) {
        this.a = metadata;
    }
}
