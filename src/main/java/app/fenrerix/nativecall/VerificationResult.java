package app.fenrerix.nativecall;

/** Result of checking a call push signature: unsigned (not required), invalid, or verified. */
public interface VerificationResult {
}
