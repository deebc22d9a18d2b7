// Stand-in for Guava's com.google.common.util.concurrent.ListenableFuture.
package listenable;

import com.google.common.util.concurrent.ListenableFuture;

public interface PendingResult extends ListenableFuture<Object> {
}
