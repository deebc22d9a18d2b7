// Stand-in for VideoEncoderSession's resolver of its ready (kind 0) or released (kind 1) future (an R8-merged lambda class).
package recorder;

import concurrency.FutureFactory;
import futures.FutureCompleter;

public class SessionFutureStep implements FutureFactory.Resolver {
    public final EncoderSession session;
    public final int kind;

    public SessionFutureStep(EncoderSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public Object attachCompleter(FutureCompleter completer) {
        return "VideoEncoderSession." + kind;
    }
}
