/*
 * Encodes trade report events for the drop copy by overriding the gateway encoder's id hooks.
 * ClOrdID (11) is a strict destination:orderId composite. The correlation and parent order ids are
 * written through Dialect only when both their prefix and their id are non-empty.
 */
package lansaren.ember.service.dropcopy.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderTradeReportEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public class DCOrderTradeReportEventFixEncoder extends OrderTradeReportEventFixEncoder {
    public DCOrderTradeReportEventFixEncoder(boolean useSequence, boolean useCustomAttributes) {
        super(useSequence, useCustomAttributes);
    }

    @Override
    protected void addClOrdId(OrderTradeReportEvent event, MessageBuilder builder) {
        // Both parts are verified non-empty before the field starts.
        Dialect.addCompositeId(11, event.getDestinationId(), event.getOrderId(), builder);
    }

    @Override
    protected void addCorrelationOrderId(OrderTradeReportEvent event, MessageBuilder builder) {
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_CORRELATION_ORDER_ID, event.getDestinationId(), event.getCorrelationOrderId(), builder);
    }

    @Override
    protected void addParentOrderId(OrderTradeReportEvent event, MessageBuilder builder) {
        // The parent id uses the parent source id as its prefix, not the destination.
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_PARENT_ORDER_ID, event.getParentSourceId(), event.getParentOrderId(), builder);
    }
}
