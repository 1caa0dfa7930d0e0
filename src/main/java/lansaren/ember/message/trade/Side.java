/*
 * Order side values, read and written as an enum by the order status request codecs.
 */
package lansaren.ember.message.trade;

public enum Side {
    BUY, SELL, SELL_SHORT, SELL_SHORT_EXEMPT
}
