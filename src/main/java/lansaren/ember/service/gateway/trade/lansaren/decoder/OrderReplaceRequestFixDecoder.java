/*
 * Decodes an incoming FIX order replace message into a reusable MutableOrderReplaceRequest.
 * decodeBaseFields first reads every field into locals, then maps the enum-coded tags through
 * FixDecoderUtil, then writes all values onto the request, and finally sets the manual flag.
 * String values are read through flyweights held as instance fields, so one decoder instance
 * reuses the same buffers for every message it decodes.
 */
package lansaren.ember.service.gateway.trade.lansaren.decoder;

import lansaren.anvil.util.AsciiStringFlyweight;
import lansaren.anvil.util.ByteSequence;
import lansaren.efix.message.Message;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.message.trade.OrderFlagsHelper;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.Side;
import lansaren.ember.message.trade.TimeInForce;

public class OrderReplaceRequestFixDecoder extends AbstractRequestFixDecoder<MutableOrderReplaceRequest> {

    /**
     * Each string field has its own flyweight for message.getString, so values read from the same
     * message do not overwrite each other.
     */
    protected final AsciiStringFlyweight trader = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight account = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight orderId = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight originalOrderId = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight symbol = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight securityType = new AsciiStringFlyweight();

    public OrderReplaceRequestFixDecoder() {
        this(new CustomFieldsFixDecoder(32, true));
    }

    public OrderReplaceRequestFixDecoder(CustomFieldsFixDecoder customFieldsDecoder) {
        super(customFieldsDecoder);
    }

    @Override
    protected void decodeBaseFields(MutableOrderReplaceRequest request, Message message) {
        // Optional tags pass a null default, so an absent SenderSubID (50) or Account (1) yields
        // null. ClOrdID (11), OrigClOrdID (41) and Symbol (55) are read with no default.
        ByteSequence trader = message.getString(50, this.trader, null);
        ByteSequence account = message.getString(1, this.account, null);
        ByteSequence orderId = message.getString(11, this.orderId);
        ByteSequence originalOrderId = message.getString(41, this.originalOrderId);
        // Absent alphanumeric and timestamp fields become Long.MIN_VALUE, the same sentinel that
        // FixEncoderUtil's add methods skip when encoding.
        long currency = message.getAlphanumeric(15, Long.MIN_VALUE);
        ByteSequence symbol = message.getString(55, this.symbol);
        long destinationId = message.getAlphanumeric(76, Long.MIN_VALUE);
        ByteSequence securityType = message.getString(167, this.securityType, null);
        long exchangeId = message.getAlphanumeric(100, Long.MIN_VALUE);
        long quantity = message.getDecimal64(38);
        // Optional decimal fields (MinQty 110, MaxFloor 111, Price 44, StopPx 99, PegOffsetValue
        // 211) default to -128L when the tag is missing. OrderQty (38) is read without a default.
        long minQuantity = message.getDecimal64(110, -128L);
        long displayQuantity = message.getDecimal64(111, -128L);
        long limitPrice = message.getDecimal64(44, -128L);
        long stopPrice = message.getDecimal64(99, -128L);
        long pegOffsetValue = message.getDecimal64(211, -128L);
        long timestamp = message.getTimestamp(60);
        long expireTime = message.getTimestamp(126, Long.MIN_VALUE);

        // securityType is null when tag 167 is absent, which is why the IfPresent variant is used
        // here.
        InstrumentType instrumentType = FixDecoderUtil.decodeInstrumentTypeIfPresent(securityType);
        OrderType orderType = FixDecoderUtil.decodeOrderType(message);
        Side side = FixDecoderUtil.decodeSide(message.getByte(54));
        TimeInForce timeInForce = FixDecoderUtil.decodeTimeInForce(message.getByte(59));

        request.setTraderId(trader);
        request.setAccount(account);
        request.setDestinationId(destinationId);
        request.setCurrency(currency);
        request.setExchangeId(exchangeId);
        request.setOrderId(orderId);
        request.setOriginalOrderId(originalOrderId);
        request.setSymbol(symbol);
        request.setExpireTime(expireTime);
        request.setDisplayQuantity(displayQuantity);
        request.setLimitPrice(limitPrice);
        request.setMinQuantity(minQuantity);
        request.setQuantity(quantity);
        request.setStopPrice(stopPrice);
        request.setPegDifference(pegOffsetValue);
        request.setInstrumentType(instrumentType);
        request.setOrderType(orderType);
        request.setSide(side);
        request.setTimeInForce(timeInForce);
        request.setTimestamp(timestamp);

        // ManualOrderIndicator
        boolean isManual = message.getBool(1028, false);
        if(isManual)
            OrderFlagsHelper.setManual(request);
    }
}
