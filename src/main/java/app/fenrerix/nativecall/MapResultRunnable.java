package app.fenrerix.nativecall;

import io.flutter.plugin.common.MethodChannel;

/**
 * Posted to the main looper to reply to a Flutter method call with a value (a map of results or
 * page data). kind only tells the posting sites apart; every kind ends in result.success(value).
 */
public final class MapResultRunnable implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final Object value;

    public MapResultRunnable(MethodChannel.Result result, Object value, int kind) {
        this.kind = kind;
        this.result = result;
        this.value = value;
    }

    @Override
    public final void run() {
        this.result.success(this.value);
    }
}
