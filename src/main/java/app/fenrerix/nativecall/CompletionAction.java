/*
 * Outcome of a completion step: finish it or retry it.
 */
package app.fenrerix.nativecall;

public enum CompletionAction {
    COMPLETE,
    RETRY
}
