/*
 * Encodes new order events for the drop copy by overriding the gateway encoder's id hooks. ClOrdID
 * (11) becomes destination:orderId, and the correlation and parent order ids are added through
 * Dialect only when their prefix and id are both non-empty. No OrigClOrdID hook is overridden in
 * this class.
 */
package lansaren.ember.service.dropcopy.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderNewEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public class DCOrderNewEventFixEncoder extends OrderNewEventFixEncoder {

    public DCOrderNewEventFixEncoder(boolean useSequence, boolean useCustomAttributes) {
        super(useSequence, useCustomAttributes);
    }

    @Override
    protected void addClOrdId(OrderNewEvent event, MessageBuilder builder) {
        // Uses the strict form, so destination and order id are both verified non-empty before tag
        // 11 is started.
        Dialect.addCompositeId(11, event.getDestinationId(), event.getOrderId(), builder);
    }

    @Override
    protected void addCorrelationOrderId(OrderNewEvent event, MessageBuilder builder) {
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_CORRELATION_ORDER_ID, event.getDestinationId(), event.getCorrelationOrderId(), builder);
    }

    @Override
    protected void addParentOrderId(OrderNewEvent event, MessageBuilder builder) {
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_PARENT_ORDER_ID, event.getParentSourceId(), event.getParentOrderId(), builder);
    }
}
