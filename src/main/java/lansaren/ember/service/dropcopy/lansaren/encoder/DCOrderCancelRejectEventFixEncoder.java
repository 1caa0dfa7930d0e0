/*
 * Encodes order cancel reject events for the drop copy by overriding the gateway encoder's id
 * hooks. Each id is written through Dialect as prefix, colon and id. Only ClOrdID has a fallback
 * value.
 */
package lansaren.ember.service.dropcopy.lansaren.encoder;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderCancelRejectEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public class DCOrderCancelRejectEventFixEncoder extends OrderCancelRejectEventFixEncoder {

    public DCOrderCancelRejectEventFixEncoder(EpochClock epochClock, boolean useSequence, boolean useCustomAttributes) {
        super(epochClock, useSequence, useCustomAttributes);
    }

    @Override
    protected void addClOrdId(OrderCancelRejectEvent event, MessageBuilder builder) {
        // A reject may lack a request id or destination; the field then falls back to
        // LansarenFixDialect.NONE instead of failing, so ClOrdID (11) is always present.
        Dialect.addCompositeId(11, event.getDestinationId(), event.getRequestId(), LansarenFixDialect.NONE, builder);
    }

    @Override
    protected void addOrigClOrdId(OrderCancelRejectEvent event, MessageBuilder builder) {
        // OrigClOrdID uses the strict form, so destination and order id are both verified
        // non-empty before tag 41 is written. There is no NONE fallback here, unlike ClOrdID
        // above.
        Dialect.addCompositeId(41, event.getDestinationId(), event.getOrderId(), builder);
    }

    @Override
    protected void addCorrelationOrderId(OrderCancelRejectEvent event, MessageBuilder builder) {
        // The correlation id is prefixed with the destination, while the parent id below is
        // prefixed with the parent source id. Each is added only when both of its parts are
        // non-empty.
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_CORRELATION_ORDER_ID, event.getDestinationId(), event.getCorrelationOrderId(), builder);
    }

    @Override
    protected void addParentOrderId(OrderCancelRejectEvent event, MessageBuilder builder) {
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_PARENT_ORDER_ID, event.getParentSourceId(), event.getParentOrderId(), builder);
    }
}
