// Stand-in for org.chromium.net.CronetProvider (Cronet API): a provider of Cronet engines; type = its kind as the engine
// builder logs it.
package providers;

public abstract class ProviderInfo {
    public final Object type;

    protected ProviderInfo(Object type) {
        this.type = type;
    }
}
