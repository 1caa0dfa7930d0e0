/*
 * Encodes pending new events for the drop copy by overriding the gateway encoder's id hooks.
 * ClOrdID (11) is always destination:orderId, checked strictly. The correlation and parent ids are
 * optional composites via Dialect. No OrigClOrdID hook is overridden.
 */
package lansaren.ember.service.dropcopy.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderPendingNewEvent;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderPendingNewEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public class DCOrderPendingNewEventFixEncoder extends OrderPendingNewEventFixEncoder {

    public DCOrderPendingNewEventFixEncoder(boolean useSequence, boolean useCustomAttributes) {
        super(useSequence, useCustomAttributes);
    }

    @Override
    protected void addClOrdId(OrderPendingNewEvent event, MessageBuilder builder) {
        Dialect.addCompositeId(11, event.getDestinationId(), event.getOrderId(), builder);
    }

    @Override
    protected void addCorrelationOrderId(OrderPendingNewEvent event, MessageBuilder builder) {
        // Skipped without error when the destination or correlation id is empty.
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_CORRELATION_ORDER_ID, event.getDestinationId(), event.getCorrelationOrderId(), builder);
    }

    @Override
    protected void addParentOrderId(OrderPendingNewEvent event, MessageBuilder builder) {
        // The parent id is prefixed with the parent source id, so it still appears when the
        // destination is empty, provided the source and parent order id are set.
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_PARENT_ORDER_ID, event.getParentSourceId(), event.getParentOrderId(), builder);
    }
}
