package app.fenrerix.nativecall;

/** Failure category of a traced stage. */
public enum NativeCallTelemetryFailureCategory {
    SECURITY,
    NOTIFICATION,
    PERMISSION,
    DEDUPE,
    AUTH
}
