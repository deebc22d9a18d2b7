// Stand-in for media3 androidx.media3.common.util.NetworkTypeObserver (a = the executor its receiver hands broadcasts to).
package androidx.media3.common.util;

import java.util.concurrent.Executor;

public class NetworkTypeObserver {
    public final Executor a;

    public NetworkTypeObserver(Executor a) {
        this.a = a;
    }
}
