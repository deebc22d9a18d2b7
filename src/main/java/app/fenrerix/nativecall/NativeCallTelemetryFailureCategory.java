package app.fenrerix.nativecall;

/** Failure category of a traced stage, despite the name (also read as CallTraceCategory / CameraResult). */
public enum NativeCallTelemetryFailureCategory {
    SECURITY,
    NOTIFICATION,
    PERMISSION,
    DEDUPE,
    AUTH
}
