// Stand-in for androidx.concurrent's CallbackToFutureAdapter.getFuture.
package concurrency;

import futures.FutureCompleter;
import com.google.common.util.concurrent.ListenableFuture;

public final class FutureFactory {
    private FutureFactory() {
    }

    /** resolver gets the completer of the returned future (recorder.SessionFutureStep, steps.EncoderConfigureStep). */
    public static ListenableFuture<Object> newFuture(Object resolver) {
        FutureCompleter completer = new FutureCompleter();
        if (resolver instanceof Resolver) ((Resolver) resolver).attachCompleter(completer);
        return completer.future;
    }

    public interface Resolver {
        Object attachCompleter(FutureCompleter completer);
    }
}
