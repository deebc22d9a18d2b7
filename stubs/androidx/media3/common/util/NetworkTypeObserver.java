// Stand-in for media3 androidx.media3.common.util.NetworkTypeObserver (a = the executor its receiver hands broadcasts to).
package T0;

import java.util.concurrent.Executor;

public class x_2 {
    public final Executor a;

    public x_2(Executor a) {
        this.a = a;
    }
}
