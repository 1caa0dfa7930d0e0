/*
 * Writes the trade API header that each subclass encoder here puts before its own fields.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.ember.message.common.MessageEncoder;

public abstract class TradeApiMessageEncoder<M extends TradeApiMessage> extends MessageEncoder<M> {

    @Override
    public int size(M message) {
        // 33 covers the four longs at 8 bytes each plus the instrument-type enum at 1 byte. The
        // attribute list varies in size, so listSize measures it with the same
        // CustomAttributeEncoder that write uses.
        return 33 + listSize(message.getAttributes(), CustomAttributeEncoder.INSTANCE);
    }

    @Override
    protected int write(M message, MutableBuffer buffer, int offset) {
        offset = putLong(buffer, offset, message.getSourceId());
        offset = putLong(buffer, offset, message.getDestinationId());
        offset = putEnum(buffer, offset, message.getInstrumentType());
        offset = putLong(buffer, offset, message.getTimestamp());
        offset = putLong(buffer, offset, message.getSequence());
        return putList(buffer, offset, message.getAttributes(), CustomAttributeEncoder.INSTANCE);
    }
}
