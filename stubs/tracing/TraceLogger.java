// Stand-in for Cronet's ScopedSysTraceEvent opening: android.os.Trace.beginSection.
package tracing;

public final class TraceLogger {
    private TraceLogger() {
    }

    public static void beginSection(String sectionName) {
        android.os.Trace.beginSection(sectionName);
    }
}
