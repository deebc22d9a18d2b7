package app.fenrerix.nativecall;

/** Coarse class of a call-verifier failure reason. */
public enum NativeCallTelemetryFailureClassification {
    ROUTING,
    EXPIRED,
    CREDENTIAL,
    UNKNOWN
}
