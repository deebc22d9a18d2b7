// Stand-in for org.chromium.net.CronetProvider (Cronet API): a provider of Cronet engines; type = its kind as the engine
// builder logs it.
package providers;

import org.chromium.net.CronetEngine;

public abstract class ProviderInfo implements Comparable<ProviderInfo> {
    public final Object type;

    protected ProviderInfo(Object type) {
        this.type = type;
    }

    public String getName() {
        return String.valueOf(type);
    }

    public boolean isEnabled() {
        return true;
    }

    public CronetEngine.Builder createBuilder() {
        return new CronetEngine.Builder();
    }

    @Override
    public int compareTo(ProviderInfo other) {
        return getName().compareTo(other.getName());
    }
}
