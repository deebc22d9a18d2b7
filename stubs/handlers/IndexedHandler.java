// Stand-in for a library factory lambda class (ConfigFactory kinds 2-7; not identified).
package handlers;

public class IndexedHandler {
    public final int index;

    public IndexedHandler(int index) {
        this.index = index;
    }
}
