/*
 * Abstract base for the trade execution-report encoders, typed by the event class each one
 * handles. It writes the trade fields shared by reports, cancels and corrects: last price and
 * quantity, settlement and trade dates, multi-leg reporting type and aggressor flag. Each subclass
 * passes its exec type through this constructor and overrides further field methods for its own
 * tags, such as ExecRefID or commission.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.AggressorIndicator;
import lansaren.ember.message.trade.MultiLegReportingType;
import lansaren.ember.message.trade.OrderTradeEvent;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public abstract
class OrderTradeEventFixEncoder<T extends OrderTradeEvent> extends OrderStateEventFixEncoder<T> {

    public OrderTradeEventFixEncoder(byte execType, boolean useSequence, boolean useCustomAttributes) {
        super(execType, useSequence, useCustomAttributes);
    }

    @Override
    protected
    void addLastPx(T message, MessageBuilder mb) {
        FixEncoderUtil.addDecimal(31, message.getTradePrice(), mb); // LastPx
    }

    @Override
    protected
    void addLastQty(T message, MessageBuilder mb) {
        FixEncoderUtil.addDecimal(32, message.getTradeQuantity(), mb); // LastQty
    }

    @Override
    protected
    void addSettlementDate(T message, MessageBuilder mb) {
        FixEncoderUtil.addDate(64, message.getSettlementDate(), mb); // SettlDate
    }

    @Override
    protected
    void addTradeDate(T message, MessageBuilder mb) {
        FixEncoderUtil.addDate(75, message.getTradeDate(), mb); // TradeDate
    }


    @Override
    protected
    void addMultiLegReportingType(T message, MessageBuilder builder) {
        // The tag is written only when the event carries a reporting type, and FixEncoderUtil maps
        // the enum to the byte value that is sent.
        if (message.hasMultiLegReportingType()) {
            MultiLegReportingType multiLegReportingType = message.getMultiLegReportingType();
            builder.addByte(442, FixEncoderUtil.getMultiLegReportingType(multiLegReportingType)); // MultiLegReportingType
        }

    }

    @Override
    protected
    void addAggressorIndicator(T message, MessageBuilder builder) {
        // The tag is written only when an aggressor side is set. Any value other than
        // ORDER_INITIATOR_IS_AGGRESSOR is sent as false, and the tag number (1057) comes from the
        // dialect class.
        if (message.hasAggressorSide()) {
            boolean isAggressor = message.getAggressorSide() == AggressorIndicator.ORDER_INITIATOR_IS_AGGRESSOR;
            builder.addBoolean(LansarenFixDialect.TAG_AGGRESSOR_INDICATOR, isAggressor);
        }
    }
}
