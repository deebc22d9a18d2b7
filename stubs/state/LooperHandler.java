// Stand-in for media3's androidx.media3.common.util.SystemHandlerWrapper, wrapping an android.os.Handler.
package state;

import android.os.Handler;

public class LooperHandler {
    public final Handler handler;

    public LooperHandler(Handler handler) {
        this.handler = handler;
    }
}
