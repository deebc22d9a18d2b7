// Stand-in for a CameraX/media callback holder (an R8-merged class; TaskRunnable ids 15 and 19; library class not identified).
package common;

public class TargetHolder {
    public final int kind;
    public final Object target;

    public TargetHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
