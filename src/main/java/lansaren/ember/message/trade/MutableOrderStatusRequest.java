/*
 * Holds a status query for a single order, keyed by order id, external order id, symbol and side,
 * on top of the MutableTradeApiMessage fields. copyFrom takes the text fields through copyOf and
 * the Side enum as is, reuse nulls all four, and appendTo prints them after the base fields.
 */
package lansaren.ember.message.trade;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;

/**
 * Extends the base message for its shared fields and implements both the read-only
 * OrderStatusRequest and MutableTradeApiRequest.
 */
public class MutableOrderStatusRequest extends MutableTradeApiMessage
        implements OrderStatusRequest, MutableTradeApiRequest {

    private CharSequence orderId;
    private CharSequence externalOrderId;
    private CharSequence symbol;
    private Side side;

    public MutableOrderStatusRequest() {
    }

    public MutableOrderStatusRequest(OrderStatusRequest message) {
        copyFrom(message);
    }

    public CharSequence getOrderId() { return orderId; }
    public void setOrderId(CharSequence orderId) { this.orderId = orderId; }

    public CharSequence getExternalOrderId() { return externalOrderId; }
    public void setExternalOrderId(CharSequence externalOrderId) { this.externalOrderId = externalOrderId; }

    public CharSequence getSymbol() { return symbol; }
    public void setSymbol(CharSequence symbol) { this.symbol = symbol; }

    public Side getSide() { return side; }
    public void setSide(Side side) { this.side = side; }

    /**
     * super.copyFrom sets the base message fields, including the custom attribute list, before the
     * order-specific ones are set.
     */
    public void copyFrom(OrderStatusRequest message) {
        super.copyFrom(message);
        orderId = copyOf(message.getOrderId());
        externalOrderId = copyOf(message.getExternalOrderId());
        symbol = copyOf(message.getSymbol());
        side = message.getSide();
    }

    @Override
    public void reuse() {
        super.reuse();
        orderId = null;
        externalOrderId = null;
        symbol = null;
        side = null;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        append(builder, "orderId", orderId);
        append(builder, "externalOrderId", externalOrderId);
        append(builder, "symbol", symbol);
        append(builder, "side", side);
    }
}
