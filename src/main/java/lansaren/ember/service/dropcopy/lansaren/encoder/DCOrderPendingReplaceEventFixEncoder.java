/*
 * Encodes pending replace events for the drop copy by overriding the gateway encoder's id hooks.
 * ClOrdID (11) carries the order id and OrigClOrdID (41) carries the original order id, both
 * prefixed with the destination and both required. The correlation and parent ids are optional
 * composites.
 */
package lansaren.ember.service.dropcopy.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderPendingReplaceEvent;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderPendingReplaceEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public class DCOrderPendingReplaceEventFixEncoder extends OrderPendingReplaceEventFixEncoder {

    public DCOrderPendingReplaceEventFixEncoder(boolean useSequence, boolean useCustomAttributes) {
        super(useSequence, useCustomAttributes);
    }

    @Override
    protected void addClOrdId(OrderPendingReplaceEvent event, MessageBuilder builder) {
        // Example: replacing original order 5 with order 9 on destination D gives 11=D:9 here and
        // 41=D:5 in addOrigClOrdId.
        Dialect.addCompositeId(11, event.getDestinationId(), event.getOrderId(), builder);
    }

    @Override
    protected void addOrigClOrdId(OrderPendingReplaceEvent event, MessageBuilder builder) {
        // Strict form: an empty original order id fails the verify step, because a replace always
        // needs tag 41.
        Dialect.addCompositeId(41, event.getDestinationId(), event.getOriginalOrderId(), builder);
    }

    @Override
    protected void addCorrelationOrderId(OrderPendingReplaceEvent event, MessageBuilder builder) {
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_CORRELATION_ORDER_ID, event.getDestinationId(), event.getCorrelationOrderId(), builder);
    }

    @Override
    protected void addParentOrderId(OrderPendingReplaceEvent event, MessageBuilder builder) {
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_PARENT_ORDER_ID, event.getParentSourceId(), event.getParentOrderId(), builder);
    }
}
