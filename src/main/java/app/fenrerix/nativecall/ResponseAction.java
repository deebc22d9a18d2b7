/*
 * Verdict on a server reply: acknowledge it, retry, or drop it permanently.
 */
package app.fenrerix.nativecall;

public enum ResponseAction {
    ACKNOWLEDGE,
    RETRY,
    DROP_PERMANENT
}
