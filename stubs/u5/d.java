// Stand-in for kotlinx.coroutines.android.HandlerContext (c = its Handler).
package u5;

import android.os.Handler;

public class d {
    public final Handler c;

    public d(Handler c) {
        this.c = c;
    }
}
