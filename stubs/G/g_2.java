// Stand-in for CameraX androidx.camera.core.ImmutableImageInfo (create(tagBundle, timestamp, rotation, matrix, flashState)).
package G;

import android.graphics.Matrix;

public final class g_2 implements androidx.camera.core.ImageInfo {
    public final M.U0_2 tagBundle;
    public final long timestamp;
    public final int rotationDegrees;
    public final Matrix sensorToBufferTransform;
    public final int flashState;

    public g_2(M.U0_2 tagBundle, long timestamp, int rotationDegrees, Matrix sensorToBufferTransform, int flashState) {
        this.tagBundle = tagBundle;
        this.timestamp = timestamp;
        this.rotationDegrees = rotationDegrees;
        this.sensorToBufferTransform = sensorToBufferTransform;
        this.flashState = flashState;
    }

    @Override
    public M.U0_2 a() {
        return tagBundle;
    }

    @Override
    public long d() {
        return timestamp;
    }

    @Override
    public int b() {
        return flashState;
    }
}
