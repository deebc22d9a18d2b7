// Stand-in for the R8 lambda class that media3's SpatializerWrapperV32 passes as its Executor (kind 1 = handler::post).
package listeners;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class ListenerAdapter implements Executor {
    private final Handler handler;

    public ListenerAdapter(int kind, Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
