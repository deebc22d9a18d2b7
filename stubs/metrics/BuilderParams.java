// Stand-in for Cronet's CronetLogger.CronetEngineBuilderInitializedInfo: what the engine builder reports about its creation.
package metrics;

public final class BuilderParams {
    public int latencyMillis;
    public Boolean enabled;
    public int source;
    public Object providerType;
    public int uid;
    public BuilderFactory factory;
}
