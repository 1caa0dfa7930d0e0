/*
 * An order entry request that adds an original order id as text.
 */
package lansaren.ember.message.trade;

public interface OrderReplaceRequest extends OrderEntryRequest {
    CharSequence getOriginalOrderId();
}
