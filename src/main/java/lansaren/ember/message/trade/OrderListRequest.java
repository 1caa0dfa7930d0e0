/*
 * Read view of a request carrying a list of new-order requests.
 */
package lansaren.ember.message.trade;

import lansaren.util.collections.generated.ObjectList;

public interface OrderListRequest extends TradeApiMessage {
    ObjectList<OrderNewRequest> getOrders();
    boolean hasOrders();
}
