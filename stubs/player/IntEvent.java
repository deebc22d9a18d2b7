// Stand-in for a media3 listener event carrying one int (an R8-merged lambda class; IntTaskRunnable kind 6).
package player;

public class IntEvent {
    public final int value;
    public final int kind;

    public IntEvent(int value, int kind) {
        this.value = value;
        this.kind = kind;
    }
}
