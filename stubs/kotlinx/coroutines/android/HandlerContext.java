// Stand-in for kotlinx.coroutines.android.HandlerContext (its Handler).
package kotlinx.coroutines.android;

import android.os.Handler;

public class HandlerContext {
    public final Handler handler;

    public HandlerContext(Handler handler) {
        this.handler = handler;
    }
}
