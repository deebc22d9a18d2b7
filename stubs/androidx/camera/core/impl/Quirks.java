// Stand-in for CameraX's androidx.camera.core.impl.Quirks (a device quirk list); ConfigFactory kind 8 builds an empty one.
package androidx.camera.core.impl;

import java.util.ArrayList;
import java.util.List;

public final class Quirks {
    private final List<Object> quirks = new ArrayList<>();

    public Quirks() {
    }

    /** The quirk of that class, or null when the device has none. */
    public <T> T get(Class<T> quirkClass) {
        for (Object quirk : quirks) {
            if (quirkClass.isInstance(quirk)) return quirkClass.cast(quirk);
        }
        return null;
    }

    public boolean contains(Class<?> quirkClass) {
        for (Object quirk : quirks) {
            if (quirkClass.isInstance(quirk)) return true;
        }
        return false;
    }
}
