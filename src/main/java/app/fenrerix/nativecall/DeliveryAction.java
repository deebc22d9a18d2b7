/*
 * Four outcomes for handling a delivery: acknowledge, retry, wait for login, or drop permanently.
 */
package app.fenrerix.nativecall;

public enum DeliveryAction {
   ACKNOWLEDGE,
   RETRY,
   WAIT_FOR_LOGIN,
   DROP_PERMANENT
}
