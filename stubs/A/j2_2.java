// Stand-in for an unidentified R8-merged library lambda target (CallbackRunnable's library kind); nothing in the app reaches it.
package A;

import java.util.Map;

public abstract class j2_2 {
    public abstract void h(M.E_2 first, M.E_2 second, W.n_2 third, W.n_2 fourth, Map.Entry entry);
}
