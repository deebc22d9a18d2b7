// Stand-in for kotlin.jvm.internal.Ref.ObjectRef (a captured mutable reference; value = element).
package runtime;

public class CameraHolder {
    public Object value;

    public CameraHolder() {
    }

    public CameraHolder(Object value) {
        this.value = value;
    }
}
