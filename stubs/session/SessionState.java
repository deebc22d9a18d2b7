// Stand-in for a media-session state value (TaskRunnable id 20; library class not identified).
package session;

public class SessionState {
}
