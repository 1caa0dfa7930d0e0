/*
 * Encodes a custom instrument update as message type 1203: the common instrument fields followed
 * by a single text field.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class CustomInstrumentUpdateEncoder extends InstrumentUpdateEncoder<CustomInstrumentUpdate>
        implements MonoEncoder<CustomInstrumentUpdate> {

    public static final CustomInstrumentUpdateEncoder INSTANCE = new CustomInstrumentUpdateEncoder();

    @Override
    public int getMessageType() {
        return 1203;
    }

    @Override
    public int size(CustomInstrumentUpdate message) {
        // No fixed part is added here, only the size of the custom type text.
        return super.size(message) + textSize(message.getCustomType());
    }

    @Override
    protected int write(CustomInstrumentUpdate message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        return putText(buffer, offset, message.getCustomType());
    }
}
