// Stand-in for an unidentified library owner of a coroutine waiter list (d_2 = its lock, f = the list).
package w;

import java.util.ArrayList;
import java.util.List;

public class U0_2 {
    public final Object d_2 = new Object();
    public final List f = new ArrayList();
}
