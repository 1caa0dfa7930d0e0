/*
 * Encodes order status events for the drop copy by overriding the gateway encoder's id hooks.
 * ClOrdID (11) is a required destination:orderId composite. OrigClOrdID (41) and the correlation
 * and parent ids are optional composites added through Dialect.
 */
package lansaren.ember.service.dropcopy.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderStatusEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public class DCOrderStatusEventFixEncoder extends OrderStatusEventFixEncoder {

    public DCOrderStatusEventFixEncoder(boolean useSequence, boolean useCustomAttributes) {
        super(useSequence, useCustomAttributes);
    }

    @Override
    protected void addClOrdId(OrderStatusEvent event, MessageBuilder builder) {
        // Strict form: the destination and order id must both be non-empty.
        Dialect.addCompositeId(11, event.getDestinationId(), event.getOrderId(), builder);
    }

    @Override
    protected void addOrigClOrdId(OrderStatusEvent event, MessageBuilder builder) {
        // Unlike the replace encoders, this uses the IfPresent form, so a status event for an
        // order without an original order id simply omits tag 41.
        Dialect.addCompositeIdIfPresent(41, event.getDestinationId(), event.getOriginalOrderId(), builder);
    }

    @Override
    protected void addCorrelationOrderId(OrderStatusEvent event, MessageBuilder builder) {
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_CORRELATION_ORDER_ID, event.getDestinationId(), event.getCorrelationOrderId(), builder);
    }

    @Override
    protected void addParentOrderId(OrderStatusEvent event, MessageBuilder builder) {
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_PARENT_ORDER_ID, event.getParentSourceId(), event.getParentOrderId(), builder);
    }
}
