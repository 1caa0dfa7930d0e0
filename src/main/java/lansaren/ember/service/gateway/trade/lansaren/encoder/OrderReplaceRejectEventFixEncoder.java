/*
 * Builds the body of a cancel/replace reject from an OrderReplaceRejectEvent, in the same tag
 * order as the cancel reject encoder but with CxlRejResponseTo (434) set to '2'. ClOrdID (11) is
 * the event's order id and OrigClOrdID (41) its original order id, both written directly to the
 * builder. The useSequence and useCustomAttributes flags gate the sequence tag and the custom
 * attributes, and the clock is only passed to the TransactTime helper.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public class OrderReplaceRejectEventFixEncoder extends AbstractFixEncoder<OrderReplaceRejectEvent> {
    /**
     * Used together with the event timestamp to render TransactTime (60).
     */
    private final EpochClock epochClock;
    /**
     * When false, no message from this encoder carries the sequence tag.
     */
    private final boolean useSequence;
    /**
     * When false, the event's custom attributes are left out.
     */
    private final boolean useCustomAttributes;

    public OrderReplaceRejectEventFixEncoder (EpochClock epochClock, boolean useSequence, boolean useCustomAttributes) {
        this.epochClock = epochClock;
        this.useSequence = useSequence;
        this.useCustomAttributes = useCustomAttributes;
    }

    @Override
    protected void encodeBody (OrderReplaceRejectEvent event, MessageBuilder messageBuilder) {
        addClOrdId(event, messageBuilder);
        // OrderID (37) is written with NONE as the fallback when the event has no external order
        // id.
        FixEncoderUtil.addString(37, event.getExternalOrderId(), LansarenFixDialect.NONE, messageBuilder);
        FixEncoderUtil.addOrdStatus(event, messageBuilder);
        addOrigClOrdId(event, messageBuilder);
        FixEncoderUtil.addString(58, event.getReason(), messageBuilder);
        FixEncoderUtil.addTimestamp(60, event.getTimestamp(), epochClock, messageBuilder);
        // CxlRejReason (102) is added only when the event has a vendor reject code.
        addCxlRejReason(event, messageBuilder);

        // CxlRejResponseTo: '2' = Order Cancel/Replace Request
        messageBuilder.addByte(434, (byte) 50);

        // Custom attributes go ahead of the module and portfolio keys.
        addCustomAttributes(event, messageBuilder);
        FixEncoderUtil.addString(LansarenFixDialect.TAG_MODULE_KEY, event.getModuleKey(), messageBuilder);
        FixEncoderUtil.addString(LansarenFixDialect.TAG_PORTFOLIO_KEY, event.getPortfolioKey(), messageBuilder);

        addCorrelationOrderId(event, messageBuilder);
        // Parent order id and parent source id are written as a pair, only when a parent order id
        // exists.
        if (event.hasParentOrderId()) {
            addParentOrderId(event, messageBuilder);
        }
        addSequence(event, messageBuilder);
        FixEncoderUtil.addString(LansarenFixDialect.TAG_USER_DATA, event.getUserData(), messageBuilder);
    }

    protected void addClOrdId(OrderReplaceRejectEvent  event, MessageBuilder messageBuilder) {
        // Unlike the cancel reject encoder, ClOrdID here is the order id itself, with no fallback.
        messageBuilder.addString(11, event.getOrderId());
    }

    protected void addOrigClOrdId(OrderReplaceRejectEvent event, MessageBuilder messageBuilder) {
        messageBuilder.addString(41, event.getOriginalOrderId());
    }

    protected void addCorrelationOrderId (OrderReplaceRejectEvent event, MessageBuilder messageBuilder) {
        FixEncoderUtil.addString(LansarenFixDialect.TAG_CORRELATION_ORDER_ID, event.getCorrelationOrderId(), messageBuilder);
    }

    protected void addParentOrderId (OrderReplaceRejectEvent event, MessageBuilder messageBuilder) {
        FixEncoderUtil.addString(LansarenFixDialect.TAG_PARENT_ORDER_ID, event.getParentOrderId(), messageBuilder);
        FixEncoderUtil.addAlphanumeric(LansarenFixDialect.TAG_PARENT_SOURCE_ID, event.getParentSourceId(), messageBuilder);
    }

    protected void addCxlRejReason(OrderReplaceRejectEvent event, MessageBuilder messageBuilder) {
        if (event.hasVendorRejectCode()) {
            messageBuilder.addInt(102, event.getVendorRejectCode());
        }
    }

    protected void addSequence (OrderReplaceRejectEvent event, MessageBuilder messageBuilder) {
        if (useSequence)
            FixEncoderUtil.addLong(LansarenFixDialect.TAG_SEQUENCE, event.getSequence(), messageBuilder);
    }

    protected void addCustomAttributes (OrderReplaceRejectEvent event, MessageBuilder messageBuilder) {
        if (useCustomAttributes)
            FixEncoderUtil.addCustomAttributes(event, messageBuilder);
    }
}
