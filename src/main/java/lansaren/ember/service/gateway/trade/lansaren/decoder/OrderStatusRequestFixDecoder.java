/*
 * Decodes a FIX order status request into a MutableOrderStatusRequest, using flyweight fields for
 * the string values. Unlike the replace decoder, the timestamp comes from the injected EpochClock
 * at decode time rather than from the message, and side and security type are optional.
 */
package lansaren.ember.service.gateway.trade.lansaren.decoder;

import lansaren.anvil.util.AsciiStringFlyweight;
import lansaren.anvil.util.ByteSequence;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.efix.message.Message;
import lansaren.ember.message.trade.MutableOrderStatusRequest;

public class OrderStatusRequestFixDecoder extends AbstractRequestFixDecoder<MutableOrderStatusRequest> {

    protected final AsciiStringFlyweight orderId = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight externalOrderId = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight symbol = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight securityType = new AsciiStringFlyweight();
    private final EpochClock clock;

    public OrderStatusRequestFixDecoder(EpochClock clock, CustomFieldsFixDecoder customFieldsDecoder) {
        super(customFieldsDecoder);
        this.clock = clock;
    }

    @Override
    protected void decodeBaseFields(MutableOrderStatusRequest request, Message message) {
        ByteSequence orderId = message.getString(11, this.orderId);
        ByteSequence externalOrderId = message.getString(37, this.externalOrderId, null);
        ByteSequence symbol = message.getString(55, this.symbol, null);
        ByteSequence securityType = message.getString(167, this.securityType, null);
        // -128 marks an absent Side (54). It becomes a null side below instead of being passed to
        // decodeSide.
        byte side = message.getByte(54, (byte) -128);
        long timestamp = clock.time();

        request.setOrderId(orderId);
        request.setExternalOrderId(externalOrderId);
        request.setSymbol(symbol);
        request.setInstrumentType(FixDecoderUtil.decodeInstrumentTypeIfPresent(securityType));
        request.setSide(side == -128 ? null : FixDecoderUtil.decodeSide(side));
        request.setTimestamp(timestamp);
    }
}
