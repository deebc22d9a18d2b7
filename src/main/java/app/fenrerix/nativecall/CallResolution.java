package app.fenrerix.nativecall;

/** Result of resolving a call push's identity: a reason to reject it, or its call and event ids. */
public sealed interface CallResolution permits InvalidResult, ResolvedResult {
}
