/*
 * Encodes pending cancel events for the drop copy with the same id rules as the cancel event
 * encoder, each id written through Dialect as prefix:id. A non-empty request id puts the request
 * in ClOrdID (11) and the order in OrigClOrdID (41). Otherwise ClOrdID carries the order id and
 * OrigClOrdID is omitted.
 */
package lansaren.ember.service.dropcopy.lansaren.encoder;

import lansaren.anvil.util.StringUtil;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderPendingCancelEvent;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderPendingCancelEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public class DCOrderPendingCancelEventFixEncoder extends OrderPendingCancelEventFixEncoder {
    public DCOrderPendingCancelEventFixEncoder(boolean useSequence, boolean useCustomAttributes) {
        super(useSequence, useCustomAttributes);
    }

    @Override
    public void addClOrdId(OrderPendingCancelEvent event, MessageBuilder builder) {
        // Example: request id R2 on order 7 gives 11=<destination>:R2, and addOrigClOrdId then
        // writes 41=<destination>:7. With an empty request id, only 11=<destination>:7 is written.
        if (StringUtil.isEmpty(event.getRequestId())) {
            Dialect.addCompositeId(11, event.getDestinationId(), event.getOrderId(), builder);
        } else {
            Dialect.addCompositeId(11, event.getDestinationId(), event.getRequestId(), builder);
        }
    }

    @Override
    protected void addOrigClOrdId(OrderPendingCancelEvent event, MessageBuilder builder) {
        // This condition must stay the exact inverse of the one in addClOrdId; otherwise 41 could
        // repeat the order id already sent in 11.
        if (StringUtil.isNotEmpty(event.getRequestId())) {
            Dialect.addCompositeId(41, event.getDestinationId(), event.getOrderId(), builder);
        }
    }

    @Override
    protected void addCorrelationOrderId(OrderPendingCancelEvent event, MessageBuilder builder) {
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_CORRELATION_ORDER_ID, event.getDestinationId(), event.getCorrelationOrderId(), builder);
    }

    @Override
    protected void addParentOrderId(OrderPendingCancelEvent event, MessageBuilder builder) {
        Dialect.addCompositeIdIfPresent(LansarenFixDialect.TAG_PARENT_ORDER_ID, event.getParentSourceId(), event.getParentOrderId(), builder);
    }
}
