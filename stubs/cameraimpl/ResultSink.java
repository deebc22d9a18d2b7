// Stand-in for androidx.core's androidx.core.util.Consumer.
package cameraimpl;

public interface ResultSink {
    void accept(Object value);
}
