// Stand-in for a media3 analytics listener event (an R8-merged lambda class; IntTaskRunnable kind 5).
package events;

public class EventInvoker {
    public final int kind;

    public EventInvoker(int kind) {
        this.kind = kind;
    }
}
