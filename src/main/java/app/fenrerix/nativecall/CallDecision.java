/*
 * Three decisions a call can end in: authorise, retry, or reject.
 */
package app.fenrerix.nativecall;

public enum CallDecision {
    AUTHORIZE,
    RETRY,
    REJECT;
}
