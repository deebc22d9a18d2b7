// Stand-in for CameraX's ImmediateFuture (kind 1: its failed form) over Guava's AbstractFuture.
package futureutil;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.ListenableFuture;

public class ReadyFuture extends AbstractFuture<Object> {
    public ReadyFuture(int kind, Throwable error) {
        if (error != null) setException(error);
    }

    @Override
    public boolean setFuture(ListenableFuture<?> future) {
        return super.setFuture(future);
    }
}
