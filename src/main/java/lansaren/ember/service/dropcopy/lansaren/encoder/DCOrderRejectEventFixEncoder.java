/*
 * Encodes order reject events for the drop copy by overriding the gateway encoder's id hooks.
 * ClOrdID (11) is destination:orderId, and the correlation and parent ids are optional composites
 * through Dialect. OrigClOrdID is not overridden in this class.
 */
package lansaren.ember.service.dropcopy.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderRejectEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public class DCOrderRejectEventFixEncoder extends OrderRejectEventFixEncoder {

    public DCOrderRejectEventFixEncoder(boolean useSequence, boolean useCustomAttributes) {
        super(useSequence, useCustomAttributes);
    }

    @Override
    protected void addClOrdId(OrderRejectEvent event, MessageBuilder builder) {
        // Strict form: both destination and order id are verified non-empty before the field
        // starts.
        Dialect.addCompositeId(11, event.getDestinationId(), event.getOrderId(), builder);
    }

    @Override
    protected void addCorrelationOrderId(OrderRejectEvent event, MessageBuilder builder) {
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_CORRELATION_ORDER_ID, event.getDestinationId(), event.getCorrelationOrderId(), builder);
    }

    @Override
    protected void addParentOrderId(OrderRejectEvent event, MessageBuilder builder) {
        // The parent id uses the parent source id as its prefix, not the destination.
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_PARENT_ORDER_ID, event.getParentSourceId(), event.getParentOrderId(), builder);
    }
}
