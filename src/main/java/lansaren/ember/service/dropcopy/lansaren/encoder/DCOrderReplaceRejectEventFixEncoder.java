/*
 * Encodes order replace reject events for the drop copy by overriding the gateway encoder's id
 * hooks. The clock and flags go unchanged to the superclass. ClOrdID (11) and OrigClOrdID (41) are
 * strict destination-prefixed composites of the order id and the original order id. The
 * correlation and parent ids are optional.
 */
package lansaren.ember.service.dropcopy.lansaren.encoder;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderReplaceRejectEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public class DCOrderReplaceRejectEventFixEncoder extends OrderReplaceRejectEventFixEncoder {

    public DCOrderReplaceRejectEventFixEncoder(EpochClock epochClock, boolean useSequence, boolean useCustomAttributes) {
        super(epochClock, useSequence, useCustomAttributes);
    }

    @Override
    protected void addClOrdId(OrderReplaceRejectEvent event, MessageBuilder builder) {
        // Unlike the cancel reject encoder, there is no NONE fallback: an empty destination or
        // order id fails the verify step.
        Dialect.addCompositeId(11, event.getDestinationId(), event.getOrderId(), builder);
    }

    @Override
    protected void addOrigClOrdId(OrderReplaceRejectEvent event, MessageBuilder builder) {
        // Strict as well, so a replace reject without an original order id cannot be encoded.
        Dialect.addCompositeId(41, event.getDestinationId(), event.getOriginalOrderId(), builder);
    }

    @Override
    protected void addCorrelationOrderId(OrderReplaceRejectEvent event, MessageBuilder builder) {
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_CORRELATION_ORDER_ID, event.getDestinationId(), event.getCorrelationOrderId(), builder);
    }

    @Override
    protected void addParentOrderId(OrderReplaceRejectEvent event, MessageBuilder builder) {
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_PARENT_ORDER_ID, event.getParentSourceId(), event.getParentOrderId(), builder);
    }
}
