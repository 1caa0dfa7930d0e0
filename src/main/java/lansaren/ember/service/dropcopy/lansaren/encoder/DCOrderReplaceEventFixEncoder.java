/*
 * Encodes order replace events for the drop copy by overriding the gateway encoder's id hooks.
 * ClOrdID (11) is the new order id and OrigClOrdID (41) is the original order id, each prefixed
 * with the destination and verified non-empty. The correlation and parent ids are added only when
 * their parts are present.
 */
package lansaren.ember.service.dropcopy.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderReplaceEvent;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderReplaceEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public class DCOrderReplaceEventFixEncoder extends OrderReplaceEventFixEncoder {

    public DCOrderReplaceEventFixEncoder(boolean useSequence, boolean useCustomAttributes) {
        super(useSequence, useCustomAttributes);
    }

    @Override
    protected void addClOrdId(OrderReplaceEvent event, MessageBuilder builder) {
        // Example: order 9 replacing order 5 on destination D yields 11=D:9 and, from
        // addOrigClOrdId, 41=D:5.
        Dialect.addCompositeId(11, event.getDestinationId(), event.getOrderId(), builder);
    }

    @Override
    protected void addOrigClOrdId(OrderReplaceEvent event, MessageBuilder builder) {
        // Shares the destination prefix with tag 11, so both ids in a pair name the same
        // destination.
        Dialect.addCompositeId(41, event.getDestinationId(), event.getOriginalOrderId(), builder);
    }

    @Override
    protected void addCorrelationOrderId(OrderReplaceEvent event, MessageBuilder builder) {
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_CORRELATION_ORDER_ID, event.getDestinationId(), event.getCorrelationOrderId(), builder);
    }

    @Override
    protected void addParentOrderId(OrderReplaceEvent event, MessageBuilder builder) {
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_PARENT_ORDER_ID, event.getParentSourceId(), event.getParentOrderId(), builder);
    }
}
