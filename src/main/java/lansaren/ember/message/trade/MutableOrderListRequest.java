/*
 * Trade API request carrying a list of new-order requests, where a null list means none was set,
 * as hasOrders tests.
 */
package lansaren.ember.message.trade;

import lansaren.util.collections.generated.ObjectList;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;

public class MutableOrderListRequest extends MutableTradeApiMessage implements OrderListRequest {

    private ObjectList<OrderNewRequest> orders;

    public ObjectList<OrderNewRequest> getOrders() { return orders; }
    public boolean hasOrders() { return orders != null; }
    public void setOrders(ObjectList<OrderNewRequest> orders) { this.orders = orders; }

    public void copyFrom(OrderListRequest message) {
        super.copyFrom(message);
        // copyOf receives MutableOrderNewRequest::new for building the list elements from the
        // source orders.
        orders = copyOf(message.getOrders(), MutableOrderNewRequest::new);
    }

    @Override
    public void reuse() {
        super.reuse();
        // Set back to null, so hasOrders reports false after reuse.
        orders = null;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        append(builder, "orders", orders);
    }
}
