/*
 * Encodes a mass status request as the base fields, three text fields and one long exchange id.
 * size and write must stay in agreement.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderMassStatusRequestEncoder extends TradeApiMessageEncoder<OrderMassStatusRequest>
        implements MonoEncoder<OrderMassStatusRequest> {

    public static final OrderMassStatusRequestEncoder INSTANCE = new OrderMassStatusRequestEncoder();

    @Override
    public int getMessageType() {
        return 1006;
    }

    @Override
    public int size(OrderMassStatusRequest message) {
        // The 8 is the one long, the exchange id; each of account, symbol and trader id adds its
        // own text size.
        return super.size(message) + 8 + textSize(message.getAccount()) + textSize(message.getSymbol())
                + textSize(message.getTraderId());
    }

    @Override
    protected int write(OrderMassStatusRequest message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        offset = putText(buffer, offset, message.getAccount());
        offset = putText(buffer, offset, message.getSymbol());
        offset = putText(buffer, offset, message.getTraderId());
        // The long is written last, after the texts, which is where the decoder's getLong expects
        // it.
        return putLong(buffer, offset, message.getExchangeId());
    }
}
