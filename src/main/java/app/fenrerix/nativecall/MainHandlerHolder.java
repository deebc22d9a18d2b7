/*
 * Holds two process-wide singletons: a Handler bound to the main looper, for posting work to the
 * UI thread, and a MiscTask in mode 0.
 */
package app.fenrerix.nativecall;

import android.os.Handler;
import android.os.Looper;

public final class MainHandlerHolder {
    public static final MainHandlerHolder INSTANCE = new MainHandlerHolder();

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final MiscTask task = new MiscTask(0);
}
