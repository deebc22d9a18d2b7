/*
 * Outcomes a receipt can be given; declaration order sets each ordinal.
 */
package app.fenrerix.nativecall;

public enum ReceiptStatus {

    NEW,
    RETRY_PRESENTATION,
    DUPLICATE,
    REPLAY_CONFLICT,
    TERMINAL_REPLAY;

    ReceiptStatus() {}
}
