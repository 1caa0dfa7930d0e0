/*
 * Encodes a CFD update as message type 1210, appending a rollover date and underlying text to the
 * common instrument fields.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class CfdUpdateEncoder extends InstrumentUpdateEncoder<CfdUpdate> implements MonoEncoder<CfdUpdate> {

    public static final CfdUpdateEncoder INSTANCE = new CfdUpdateEncoder();

    @Override
    public int getMessageType() {
        return 1210;
    }

    @Override
    public int size(CfdUpdate message) {
        // 8 bytes for the rollover date; the size of the underlying varies with its text.
        return super.size(message) + 8 + textSize(message.getUnderlying());
    }

    @Override
    protected int write(CfdUpdate message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        offset = putLong(buffer, offset, message.getRolloverDate());
        return putText(buffer, offset, message.getUnderlying());
    }
}
