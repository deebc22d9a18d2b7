// Stand-in for CameraX camera2-pipe's CameraMetadata, under the name the code calls (one type with
// androidx.camera.camera2.pipe.CameraMetadata).
package z;

public interface r_2 extends androidx.camera.camera2.pipe.CameraMetadata {
}
