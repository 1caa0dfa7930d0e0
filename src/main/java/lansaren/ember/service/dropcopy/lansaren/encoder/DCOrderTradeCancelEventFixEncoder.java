/*
 * Encodes trade cancel events for the drop copy by overriding the gateway encoder's id hooks.
 * ClOrdID (11) is a strict destination:orderId composite. The correlation and parent order ids are
 * written through Dialect only when both their prefix and their id are non-empty.
 */
package lansaren.ember.service.dropcopy.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderTradeCancelEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public class DCOrderTradeCancelEventFixEncoder extends OrderTradeCancelEventFixEncoder {

    public DCOrderTradeCancelEventFixEncoder(boolean useSequence, boolean useCustomAttributes) {
        super(useSequence, useCustomAttributes);
    }

    @Override
    protected void addClOrdId(OrderTradeCancelEvent event, MessageBuilder builder) {
        // Both parts are verified non-empty before the field starts.
        Dialect.addCompositeId(11, event.getDestinationId(), event.getOrderId(), builder);
    }

    @Override
    protected void addCorrelationOrderId(OrderTradeCancelEvent event, MessageBuilder builder) {
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_CORRELATION_ORDER_ID, event.getDestinationId(), event.getCorrelationOrderId(), builder);
    }

    @Override
    protected void addParentOrderId(OrderTradeCancelEvent event, MessageBuilder builder) {
        // The parent id uses the parent source id as its prefix, not the destination.
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_PARENT_ORDER_ID, event.getParentSourceId(), event.getParentOrderId(), builder);
    }
}
