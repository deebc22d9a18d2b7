// Stand-in for CameraX's androidx.camera.core.impl.ConstantObservable (its held value).
package cameraimpl;

public class ConstantSource {
    public final Holder holder = new Holder();

    public static final class Holder {
        public Object value;
    }
}
