/*
 * Two values: the order initiator was the aggressor, or was passive.
 */
package lansaren.ember.message.trade;

public enum AggressorIndicator {
    ORDER_INITIATOR_IS_AGGRESSOR, ORDER_INITIATOR_IS_PASSIVE
}
