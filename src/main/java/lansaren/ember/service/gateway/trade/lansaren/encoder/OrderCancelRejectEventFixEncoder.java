/*
 * Builds the body of a cancel reject from an OrderCancelRejectEvent, writing FIX tags in a fixed
 * order, mostly through FixEncoderUtil helpers and through protected add* hooks that a subclass
 * can override to change one field without moving the others. The two constructor flags decide
 * whether the sequence tag and the custom attributes appear at all, and the clock is used only
 * when rendering TransactTime (60).
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public class OrderCancelRejectEventFixEncoder extends AbstractFixEncoder<OrderCancelRejectEvent> {
    /**
     * Handed to the timestamp helper together with the event timestamp when TransactTime (60) is
     * written.
     */
    private final EpochClock epochClock;
    /**
     * When false, addSequence writes nothing, so no message from this encoder carries the sequence
     * tag.
     */
    private final boolean useSequence;
    /**
     * When false, addCustomAttributes writes nothing, leaving the event's custom attributes out of
     * the message.
     */
    private final boolean useCustomAttributes;

    public OrderCancelRejectEventFixEncoder (EpochClock epochClock, boolean useSequence, boolean useCustomAttributes) {
        this.epochClock = epochClock;
        this.useSequence = useSequence;
        this.useCustomAttributes = useCustomAttributes;
    }

    @Override
    public void encodeBody(OrderCancelRejectEvent event, MessageBuilder messageBuilder) {
        // ClOrdID (11) is the request id of the rejected cancel, with NONE passed as the fallback
        // value.
        addClOrdId(event, messageBuilder);
        // OrderID (37) falls back to LansarenFixDialect.NONE when the event has no external id, so
        // the tag is always present.
        FixEncoderUtil.addString(37, event.getExternalOrderId(), LansarenFixDialect.NONE, messageBuilder);
        FixEncoderUtil.addOrdStatus(event, messageBuilder);
        // OrigClOrdID (41) is the event's order id, written straight to the builder with no
        // fallback.
        addOrigClOrdId(event, messageBuilder);
        FixEncoderUtil.addString(58, event.getReason(), messageBuilder);
        FixEncoderUtil.addTimestamp(60, event.getTimestamp(), epochClock, messageBuilder);
        // CxlRejReason (102) appears only when the event carries a vendor reject code.
        addCxlRejReason(event, messageBuilder);

        // CxlRejResponseTo: '1' = Order Cancel Request
        messageBuilder.addByte(434, (byte) 49);

        // Custom attributes precede the module and portfolio keys in this message.
        addCustomAttributes(event, messageBuilder);
        FixEncoderUtil.addString(LansarenFixDialect.TAG_MODULE_KEY, event.getModuleKey(), messageBuilder);
        FixEncoderUtil.addString(LansarenFixDialect.TAG_PORTFOLIO_KEY, event.getPortfolioKey(), messageBuilder);
        addCorrelationOrderId(event, messageBuilder);
        // Parent order id and parent source id are written as a pair, and only when a parent order
        // id exists.
        if (event.hasParentOrderId()) {
            addParentOrderId(event, messageBuilder);
        }
        addSequence(event, messageBuilder);
        FixEncoderUtil.addString(LansarenFixDialect.TAG_USER_DATA, event.getUserData(), messageBuilder);
    }

    protected void addClOrdId(OrderCancelRejectEvent event, MessageBuilder messageBuilder) {
        FixEncoderUtil.addString(11, event.getRequestId(), LansarenFixDialect.NONE, messageBuilder);
    }

    protected void addOrigClOrdId(OrderCancelRejectEvent event, MessageBuilder messageBuilder) {
        messageBuilder.addString(41, event.getOrderId());
    }

    protected void addCorrelationOrderId(OrderCancelRejectEvent event, MessageBuilder messageBuilder) {
        FixEncoderUtil.addString(LansarenFixDialect.TAG_CORRELATION_ORDER_ID, event.getCorrelationOrderId(), messageBuilder);
    }

    protected void addParentOrderId(OrderCancelRejectEvent event, MessageBuilder messageBuilder) {
        FixEncoderUtil.addString(LansarenFixDialect.TAG_PARENT_ORDER_ID, event.getParentOrderId(), messageBuilder);
        FixEncoderUtil.addAlphanumeric(LansarenFixDialect.TAG_PARENT_SOURCE_ID, event.getParentSourceId(), messageBuilder);
    }

    protected void addCxlRejReason(OrderCancelRejectEvent event, MessageBuilder messageBuilder) {
        if (event.hasVendorRejectCode()) {
            messageBuilder.addInt(102, event.getVendorRejectCode());
        }
    }

    protected void addSequence(OrderCancelRejectEvent event, MessageBuilder messageBuilder) {
        if (useSequence)
            FixEncoderUtil.addLong(LansarenFixDialect.TAG_SEQUENCE, event.getSequence(), messageBuilder);
    }

    protected void addCustomAttributes(OrderCancelRejectEvent event, MessageBuilder messageBuilder) {
        if (useCustomAttributes)
            FixEncoderUtil.addCustomAttributes(event, messageBuilder);
    }
}
