/*
 * Two session states, carried as an enum in SessionStatusEvent.
 */
package lansaren.ember.message.trade;

public enum SessionStatus {
    CONNECTED, DISCONNECTED
}
