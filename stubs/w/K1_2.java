// Stand-in for an unidentified library owner of a cancellable-waiter list (k = its lock, w = the list).
package w;

import java.util.ArrayList;
import java.util.List;

public class K1_2 {
    public final Object k = new Object();
    public final List w = new ArrayList();
}
