/*
 * Encodes order cancel events for the drop copy by overriding the id hooks of the gateway cancel
 * encoder. Each id field is written through Dialect as a composite of a prefix, a colon and the
 * raw id. Whether the event carries a request id decides which two fields are written. With a
 * request id, ClOrdID (11) carries the request and OrigClOrdID (41) carries the order. Without
 * one, ClOrdID carries the order and OrigClOrdID is left out.
 */
package lansaren.ember.service.dropcopy.lansaren.encoder;

import lansaren.anvil.util.StringUtil;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderCancelEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public class DCOrderCancelEventFixEncoder extends OrderCancelEventFixEncoder {

    public DCOrderCancelEventFixEncoder(boolean useSequence, boolean useCustomAttributes) {
        super(useSequence, useCustomAttributes);
    }

    @Override
    public void addClOrdId(OrderCancelEvent event, MessageBuilder builder) {
        // Example: with an empty request id and order id 7, the field written is
        // 11=<destination>:7, and addOrigClOrdId adds nothing.
        if (StringUtil.isEmpty(event.getRequestId())) {
            Dialect.addCompositeId(11, event.getDestinationId(), event.getOrderId(), builder);
        } else {
            Dialect.addCompositeId(11, event.getDestinationId(), event.getRequestId(), builder);
        }
    }

    @Override
    protected void addOrigClOrdId(OrderCancelEvent event, MessageBuilder builder) {
        // This is the mirror of the branch in addClOrdId, so tag 41 appears exactly when 11 holds
        // the request id rather than the order id.
        if (StringUtil.isNotEmpty(event.getRequestId())) {
            Dialect.addCompositeId(41, event.getDestinationId(), event.getOrderId(), builder);
        }
    }

    @Override
    protected void addCorrelationOrderId(OrderCancelEvent event, MessageBuilder builder) {
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_CORRELATION_ORDER_ID, event.getDestinationId(), event.getCorrelationOrderId(), builder);
    }

    @Override
    protected void addParentOrderId(OrderCancelEvent event, MessageBuilder builder) {
        // The parent id is prefixed with the parent source id, not the destination, and is written
        // only when both parts are non-empty.
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_PARENT_ORDER_ID, event.getParentSourceId(), event.getParentOrderId(), builder);
    }
}
