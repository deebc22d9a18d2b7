// Stand-in for androidx.media3.common.util.Clock (media3-common): createHandler makes a handler for a looper.
package handlers;

import android.os.Handler;
import android.os.Looper;

public interface HandlerFactory {
    EventDispatcher createHandler(Looper looper, Handler.Callback callback);
}
