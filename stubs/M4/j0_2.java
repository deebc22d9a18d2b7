// Stand-in for an R8-merged library lambda class; kind 5 is media3 NetworkTypeObserver's hop that reads the
// network type after a connectivity broadcast. Nothing in the app starts it.
package M4;

public final class j0_2 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public j0_2(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
    }
}
