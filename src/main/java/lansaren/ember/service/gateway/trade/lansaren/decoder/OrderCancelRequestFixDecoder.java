/*
 * Fills an order cancel request from a FIX cancel message: identifiers, optional trader, external
 * order id and reason, the transaction time from tag 60, and the manual flag from tag 1028. The
 * base class then adds custom attributes. Each string is read into one of the decoder's flyweight
 * fields, which are refilled on every call.
 */
package lansaren.ember.service.gateway.trade.lansaren.decoder;

import lansaren.anvil.util.AsciiStringFlyweight;
import lansaren.anvil.util.ByteSequence;
import lansaren.efix.message.Message;
import lansaren.ember.message.trade.MutableOrderCancelRequest;
import lansaren.ember.message.trade.OrderFlagsHelper;

public class OrderCancelRequestFixDecoder extends AbstractRequestFixDecoder<MutableOrderCancelRequest> {

    protected final AsciiStringFlyweight    trader = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight    requestId = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight    orderId = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight    externalOrderId = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight    reason = new AsciiStringFlyweight();

    /**
     * Uses pool capacity 32 and leaves Text(58) out of the custom attributes; tag 58 is read below
     * as the reason instead.
     */
    public OrderCancelRequestFixDecoder() {
        this(new CustomFieldsFixDecoder(32));
    }

    public OrderCancelRequestFixDecoder(CustomFieldsFixDecoder customFieldsDecoder) {
        super(customFieldsDecoder);
    }

    @Override
    protected void decodeBaseFields(MutableOrderCancelRequest request, Message message) {
        // Optional tags pass null as their fallback, while request id (11) and order id (41) are
        // read with no fallback.
        ByteSequence trader = message.getString(50, this.trader, null);
        ByteSequence requestId = message.getString(11, this.requestId);
        ByteSequence orderId = message.getString(41, this.orderId);
        ByteSequence externalOrderId = message.getString(37, this.externalOrderId, null);
        ByteSequence reason = message.getString(58, this.reason, null);

        long timestamp = message.getTimestamp(60);

        request.setTraderId(trader);
        request.setRequestId(requestId);
        request.setOrderId(orderId);
        request.setExternalOrderId(externalOrderId);

        request.setReason(reason);
        request.setTimestamp(timestamp);

        // An absent tag 1028 counts as false. Only true sets the manual flag; false leaves the
        // flags untouched.
        boolean isManual = message.getBool(1028, false);
        if (isManual) {
            OrderFlagsHelper.setManual(request);
        }
    }
}
