// Stand-in for a library factory lambda class (ConfigFactory kind 4; not identified).
package providers;

public class IndexedProvider {
    public final int index;

    public IndexedProvider(int index) {
        this.index = index;
    }
}
