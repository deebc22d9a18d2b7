// Stand-in for a renderer whose format change is queued as an event (TaskRunnable else branch; library class not identified).
package renderer;

public class StreamRenderer {
    public Object format;
}
