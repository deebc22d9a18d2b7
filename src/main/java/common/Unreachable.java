package common;

import java.util.Iterator;

/**
 * The job and provider lists the plugin walks hold elements of a type that no code here creates, so
 * an element there is an error: this gives the exception to throw for it.
 */
public final class Unreachable {
    private Unreachable() {
    }

    public static RuntimeException element(Iterator iterator) {
        return new ClassCastException("unexpected element " + iterator.next());
    }
}
