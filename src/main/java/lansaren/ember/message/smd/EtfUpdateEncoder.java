/*
 * Encodes an ETF update as message type 1205, appending underlying text and leverage to the common
 * instrument fields.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class EtfUpdateEncoder extends InstrumentUpdateEncoder<EtfUpdate> implements MonoEncoder<EtfUpdate> {

    public static final EtfUpdateEncoder INSTANCE = new EtfUpdateEncoder();

    @Override
    public int getMessageType() {
        return 1205;
    }

    @Override
    public int size(EtfUpdate message) {
        // 8 bytes for the leverage double; the underlying text is sized separately.
        return super.size(message) + 8 + textSize(message.getUnderlying());
    }

    @Override
    protected int write(EtfUpdate message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        offset = putText(buffer, offset, message.getUnderlying());
        return putDouble(buffer, offset, message.getLeverage());
    }
}
