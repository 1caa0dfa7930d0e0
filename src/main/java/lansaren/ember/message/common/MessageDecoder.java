/*
 * Decoding keeps the buffer and a running offset in fields: decode sets them, then the subclass's
 * read calls the get methods in wire order, each moving the offset past what it reads. The order
 * of those calls must match the encoder's write order exactly.
 */
package lansaren.ember.message.common;

import lansaren.anvil.util.CachedFactory;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.util.collections.generated.LongArrayList;
import lansaren.util.collections.generated.ObjectArrayList;
import lansaren.util.collections.generated.ObjectList;

/**
 * Reads what {@link MessageEncoder} writes into the decoder's own message object, which every decode reuses.
 * Lists are refilled in the list objects the decoder was given, from element decoders of the given factory.
 */
public abstract class MessageDecoder<M> {

    private final M message;
    private Buffer buffer;
    private int offset;

    protected MessageDecoder(M message) {
        this.message = message;
    }

    public M decode(Buffer buffer, int offset) {
        this.buffer = buffer;
        this.offset = offset;
        read(message);
        return message;
    }

    protected abstract void read(M message);

    /**
     * Advances first, then reads at the old position: from offset 10 it reads bytes 10..17 and
     * leaves the offset at 18.
     */
    protected long getLong() {
        offset += 8;
        return buffer.getLong(offset - 8);
    }

    protected double getDouble() {
        offset += 8;
        return buffer.getDouble(offset - 8);
    }

    protected int getInt() {
        offset += 4;
        return buffer.getInt(offset - 4);
    }

    protected boolean getBoolean() {
        return buffer.getByte(offset++) != 0;
    }

    /**
     * A negative ordinal byte such as -1 gives null; otherwise it indexes values directly.
     */
    protected <E> E getEnum(E[] values) {
        final byte ordinal = buffer.getByte(offset++);
        return ordinal < 0 ? null : values[ordinal];
    }

    /**
     * A length of -1 gives null and consumes only the 4-byte length.
     */
    protected String getText() {
        final int length = getInt();
        if (length < 0)
            return null;
        offset += length;
        return buffer.getStringWithoutLengthAscii(offset - length, length);
    }

    protected LongArrayList getLongs(LongArrayList list) {
        list.clear();
        final int count = getInt();
        for (int i = 0; i < count; i++)
            list.add(getLong());
        // The list is cleared even when the count is negative, and then null is returned in its
        // place.
        return count < 0 ? null : list;
    }

    protected <T> ObjectList<T> getList(ObjectArrayList<T> list, CachedFactory<? extends MessageDecoder<? extends T>> decoders) {
        list.clear();
        decoders.reuse();
        final int count = getInt();
        for (int i = 0; i < count; i++) {
            final MessageDecoder<? extends T> decoder = decoders.create();
            list.add(decoder.decode(buffer, offset));
            // Each element decoder keeps its own offset, so it is copied back here to continue
            // after that element.
            offset = decoder.offset;
        }
        return count < 0 ? null : list;
    }
}
