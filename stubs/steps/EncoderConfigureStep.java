// Stand-in for VideoEncoderSession's resolver of the encoder configuration future (an R8-merged lambda class).
package steps;

import concurrency.FutureFactory;
import futures.FutureCompleter;

public class EncoderConfigureStep implements FutureFactory.Resolver {
    public final Object session;
    public final Object request;
    public final Object settings;

    public EncoderConfigureStep(Object session, Object request, Object settings) {
        this.session = session;
        this.request = request;
        this.settings = settings;
    }

    @Override
    public Object attachCompleter(FutureCompleter completer) {
        completer.complete(null);
        return "configure";
    }
}
