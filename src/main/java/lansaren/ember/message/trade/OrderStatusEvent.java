/*
 * An order event with an original order id and two boolean flags.
 */
package lansaren.ember.message.trade;

public interface OrderStatusEvent extends OrderEvent {
    CharSequence getOriginalOrderId();
    boolean isLastReport();
    boolean isOrderUnknown();
}
