// Stand-in for CameraX LiveDataObservable's Result (its value).
package cameraimpl;

public class ValueResult {
    public final Object value;

    public ValueResult(Object value) {
        this.value = value;
    }
}
