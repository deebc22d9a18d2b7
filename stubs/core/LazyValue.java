// Stand-in for kotlin.Lazy.
package core;

public interface LazyValue {
    boolean isInitialized();

    Object getValue();
}
