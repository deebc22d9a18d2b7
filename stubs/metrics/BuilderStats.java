// Stand-in for Cronet's CronetLogger (made by CronetLoggerFactory.createLogger): the telemetry logger the engine builder
// reports to (record = logCronetEngineBuilderInitializedInfo); here it drops what it is given.
package metrics;

import android.content.Context;

public class BuilderStats {
    public static BuilderStats create(Context context, Object source) {
        return new BuilderStats();
    }

    public void record(BuilderParams params) {
    }
}
