package app.fenrerix.nativecall;

/** Result of CallCapabilityVerifier.verifyCallCapability: Valid or Rejected. */
public interface VerifyResult {
}
