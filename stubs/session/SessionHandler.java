// Stand-in for a media-session state publisher: a builder and a dispatcher (TaskRunnable id 20; library class not identified).
package session;

import java.util.List;

public class SessionHandler {
    public final Builder builder = new Builder();
    public Dispatcher dispatcher;

    public static final class Builder {
        public SessionState currentState;
        public List<?> items;
        public Object title;
        public Object subtitle;

        public Object build() {
            return new Object[]{currentState, items, title, subtitle};
        }
    }

    public interface Dispatcher {
        void dispatch(Object value, SessionState state);
    }
}
