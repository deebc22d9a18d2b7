// Stand-in for androidx.media3.common.util.HandlerWrapper (media3-common): post = android.os.Handler.post.
package handlers;

public interface EventDispatcher {
    boolean post(Runnable runnable);
}
