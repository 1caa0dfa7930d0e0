/*
 * Lays out the execution report for an order event: encodeHeader appends SenderSubID (50) from the
 * trader id after the base header, and encodeBody writes the standard tags in mostly ascending
 * order, then the dialect tags. Subclasses choose the ExecType (150) byte through the constructor
 * and change single fields by overriding the protected hooks, many of which write nothing by
 * default. The two flags gate the sequence tag and custom attributes, and the party group is built
 * from up to three optional identifiers.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public abstract class OrderStateEventFixEncoder<T extends OrderEvent> extends AbstractFixEncoder<T> {
    /**
     * Written unchanged as ExecType (150) by addExecType; each subclass passes the ASCII code of
     * its FIX character, e.g. 48 for '0'.
     */
    private final byte execType;
    /**
     * This flag and useCustomAttributes only gate the addSequence and addCustomAttributes hooks;
     * no other field depends on them.
     */
    private final boolean useSequence;
    private final boolean useCustomAttributes;

    public OrderStateEventFixEncoder(byte execType, boolean useSequence, boolean useCustomAttributes) {
        this.execType = execType;
        this.useSequence = useSequence;
        this.useCustomAttributes = useCustomAttributes;
    }

    @Override
    protected void encodeHeader(T event, MessageBuilder messageBuilder) {
        super.encodeHeader(event, messageBuilder);
        FixEncoderUtil.addString(50, event.getTraderId(), messageBuilder);
    }

    @Override
    public void encodeBody(T event, MessageBuilder messageBuilder) {
        // Each hook call sits at its tag's place in the order, so an override changes one field
        // without moving the rest.
        FixEncoderUtil.addString(1, event.getAccount(), messageBuilder);
        FixEncoderUtil.addDecimal(6, event.getAveragePrice(), messageBuilder);
        addClOrdId(event, messageBuilder);
        addTradeCommission(event, messageBuilder);
        FixEncoderUtil.addDecimal(14, event.getCumulativeQuantity(), messageBuilder);
        FixEncoderUtil.addAlphanumeric(15, event.getCurrency(), messageBuilder);
        // ExecID (17) gets NONE as the fallback when the event has no id.
        FixEncoderUtil.addString(17, event.getEventId(), LansarenFixDialect.NONE, messageBuilder);
        FixEncoderUtil.addExecInst(event, messageBuilder);
        addExecRefId(event, messageBuilder);
        FixEncoderUtil.addHandlInst(event, messageBuilder);
        addLastPx(event, messageBuilder);
        addLastQty(event, messageBuilder);
        // OrderID (37) is passed with no fallback here, unlike the reject encoders, which pass
        // NONE.
        FixEncoderUtil.addString(37, event.getExternalOrderId(), messageBuilder);
        FixEncoderUtil.addDecimal(38, event.getQuantity(), messageBuilder);
        FixEncoderUtil.addOrdStatus(event, messageBuilder);
        FixEncoderUtil.addOrdType(event, messageBuilder);
        addOrigClOrdId(event, messageBuilder);
        FixEncoderUtil.addDecimal(44, event.getLimitPrice(), messageBuilder);
        FixEncoderUtil.addSide(event, messageBuilder);
        FixEncoderUtil.addString(55, event.getSymbol(), messageBuilder);
        addText(event, messageBuilder);
        FixEncoderUtil.addTimeInForce(event, messageBuilder);
        // TransactTime (60) comes from the event timestamp alone; no clock is passed.
        FixEncoderUtil.addTimestamp(60, event.getTimestamp(), messageBuilder);
        addSettlementDate(event, messageBuilder);
        addTradeDate(event, messageBuilder);
        FixEncoderUtil.addAlphanumeric(76, event.getSourceId(), messageBuilder);
        FixEncoderUtil.addDecimal(99, event.getStopPrice(), messageBuilder);
        FixEncoderUtil.addAlphanumeric(100, event.getExchangeId(), messageBuilder);
        addOrdRejReason(event, messageBuilder);
        FixEncoderUtil.addDecimal(110, event.getMinQuantity(), messageBuilder);
        FixEncoderUtil.addDecimal(111, event.getDisplayQuantity(), messageBuilder);
        FixEncoderUtil.addTimestamp(126, event.getExpireTime(), messageBuilder);
        addExecType(event, messageBuilder);
        FixEncoderUtil.addDecimal(151, event.getRemainingQuantity(), messageBuilder);
        FixEncoderUtil.addSecurityType(event, messageBuilder);
        addMultiLegReportingType(event, messageBuilder);
        addTradeCommissionCurrency(event, messageBuilder);
        addLastRptRequested(event, messageBuilder);
        addAggressorIndicator(event, messageBuilder);
        FixEncoderUtil.addString(LansarenFixDialect.TAG_MODULE_KEY, event.getModuleKey(), messageBuilder);
        FixEncoderUtil.addString(LansarenFixDialect.TAG_PORTFOLIO_KEY, event.getPortfolioKey(), messageBuilder);
        addPartyBlock(event, messageBuilder);
        addCorrelationOrderId(event, messageBuilder);
        // Parent order id and parent source id are written as a pair, only when a parent order id
        // exists.
        if (event.hasParentOrderId()) {
            addParentOrderId(event, messageBuilder);
        }
        FixEncoderUtil.addString(LansarenFixDialect.TAG_TRADER_GROUP_ID, event.getTraderGroup(), messageBuilder);
        addSequence(event, messageBuilder);
        FixEncoderUtil.addString(LansarenFixDialect.TAG_USER_DATA, event.getUserData(), messageBuilder);
        // Custom attributes come last here, after user data, whereas the reject encoders write
        // them before the module key.
        addCustomAttributes(event, messageBuilder);
    }

    /**
     * ClOrdID (11) defaults to the order id; the pending cancel encoder replaces it with the
     * request id.
     */
    protected void addClOrdId(T event, MessageBuilder messageBuilder) {
        messageBuilder.addString(11, event.getOrderId());
    }

    protected void addCorrelationOrderId(T event, MessageBuilder messageBuilder) {
        FixEncoderUtil.addString(LansarenFixDialect.TAG_CORRELATION_ORDER_ID, event.getCorrelationOrderId(), messageBuilder);
    }

    protected void addParentOrderId(T event, MessageBuilder messageBuilder) {
        FixEncoderUtil.addString(LansarenFixDialect.TAG_PARENT_ORDER_ID, event.getParentOrderId(), messageBuilder);
        FixEncoderUtil.addAlphanumeric(LansarenFixDialect.TAG_PARENT_SOURCE_ID, event.getParentSourceId(), messageBuilder);
    }

    /**
     * Each empty hook below writes nothing by default; a subclass overrides it to emit that tag at
     * its fixed place in the body.
     */
    protected void addTradeCommission(T message, MessageBuilder messageBuilder) {
    }

    protected void addTradeCommissionCurrency(T event, MessageBuilder messageBuilder) {
    }

    protected void addExecRefId(T message, MessageBuilder messageBuilder) {
    }

    protected void addLastPx(T message, MessageBuilder messageBuilder) {
    }

    protected void addLastQty(T message, MessageBuilder messageBuilder) {
    }

    protected void addOrigClOrdId(T message, MessageBuilder messageBuilder) {
    }

    protected void addText(T message, MessageBuilder messageBuilder) {
    }

    protected void addSettlementDate(T message, MessageBuilder messageBuilder) {
    }

    protected void addTradeDate(T message, MessageBuilder messageBuilder) {
    }

    protected void addOrdRejReason(T message, MessageBuilder messageBuilder) {
    }

    /**
     * Writes the constructor byte, e.g. 56, the character '8', for OrderRejectEventFixEncoder.
     */
    protected void addExecType(T event, MessageBuilder messageBuilder) {
        messageBuilder.addByte(150, execType);
    }

    protected void addMultiLegReportingType(T message, MessageBuilder messageBuilder) {
    }

    protected void addLastRptRequested(T message, MessageBuilder messageBuilder) {
    }

    protected void addAggressorIndicator(T event, MessageBuilder messageBuilder) {
    }

    protected void addSequence(T event, MessageBuilder messageBuilder) {
        if (useSequence)
            FixEncoderUtil.addLong(LansarenFixDialect.TAG_SEQUENCE, event.getSequence(), messageBuilder);
    }

    protected void addCustomAttributes(T event, MessageBuilder messageBuilder) {
        if (useCustomAttributes)
            FixEncoderUtil.addCustomAttributes(event, messageBuilder);
    }

    /**
     * Builds the Parties repeating group, where NoPartyIDs (453) must equal the number of PartyID
     * (448) and PartyRole (452) pairs after it, so the first pass counts with the same three
     * checks the second pass uses to write.
     */
    protected void addPartyBlock(T event, MessageBuilder messageBuilder) {
        // Ends between 0 and 3; e.g. a party and a clearing account give 453=2, then 448=party,
        // 452=1, 448=account, 452=24.
        int numPartyID = 0;

        if (event.hasParty()) {
            numPartyID++;
        }
        if (event.hasClearingBroker()) {
            numPartyID++;
        }
        if (event.hasClearingAccount()) {
            numPartyID++;
        }

        // With no identifiers the whole group, 453 included, is left out.
        if (numPartyID > 0) {
            // NoPartyIDs, then PartyID (448) / PartyRole (452) pairs
            messageBuilder.addInt(453, numPartyID);

            if (event.hasParty()) {
                messageBuilder.addString(448, event.getParty());
                // In standard FIX party roles, 1 is the executing firm, 4 the clearing firm and 24
                // the customer account.
                messageBuilder.addInt(452, 1);
            }
            if (event.hasClearingBroker()) {
                messageBuilder.addString(448, event.getClearingBroker());
                messageBuilder.addInt(452, 4);
            }
            if (event.hasClearingAccount()) {
                messageBuilder.addString(448, event.getClearingAccount());
                messageBuilder.addInt(452, 24);
            }

        }
    }
}
