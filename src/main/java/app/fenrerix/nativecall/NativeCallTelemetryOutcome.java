package app.fenrerix.nativecall;

/** Outcome of a traced stage (also read as CallTraceOutcome / Outcome). */
public enum NativeCallTelemetryOutcome {
    SUCCESS,
    FAILED,
    OBSERVED,
    STARTED
}
