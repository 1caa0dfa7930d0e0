/*
 * Trade API message carrying the id of an order to discard and a reason.
 */
package lansaren.ember.message.trade.oms;

import lansaren.ember.message.trade.TradeApiMessage;

public interface OrderDiscardRequest extends TradeApiMessage {
    CharSequence getOrderId();
    CharSequence getReason();
}
