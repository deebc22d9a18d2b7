// Stand-in for a media-session record whose owner's handler publishes the state (TaskRunnable id 20; library class not identified).
package session;

public class SessionRecord {
    public final Owner owner = new Owner();
    public final Labels labels = new Labels();

    public static final class Owner {
        public Object target;
    }

    public static final class Labels {
        public Object primary;
        public Object secondary;
    }
}
