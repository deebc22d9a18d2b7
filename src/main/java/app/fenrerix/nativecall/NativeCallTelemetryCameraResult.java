package app.fenrerix.nativecall;

/** Failure category of a traced stage, despite the name (also read as CallTraceCategory / CameraResult). */
public enum NativeCallTelemetryCameraResult {
    SECURITY,
    NOTIFICATION,
    PERMISSION,
    DEDUPE,
    AUTH
}
