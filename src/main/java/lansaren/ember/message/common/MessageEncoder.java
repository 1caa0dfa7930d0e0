/*
 * Subclasses supply size and write for one message type; write chains the static put helpers, each
 * returning the offset just past what it wrote. size must count exactly the bytes write produces
 * so the two stay in step. encode drops the final offset that write returns.
 */
package lansaren.ember.message.common;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.Encoder;
import lansaren.util.collections.generated.LongArrayList;
import lansaren.util.collections.generated.ObjectList;

/**
 * Writes the fields of a message one after another, each in its absent-value form: numbers as they are,
 * enums as an ordinal byte (-1 for null), text as an int length (-1 for null) then the bytes,
 * lists as an int count (-1 for null) then the elements.
 */
public abstract class MessageEncoder<M> implements Encoder<M> {

    public abstract int size(M message);

    /** Writes the message at offset and returns the offset after it. */
    protected abstract int write(M message, MutableBuffer buffer, int offset);

    @Override
    public void encode(M message, MutableBuffer buffer, int offset) {
        write(message, buffer, offset);
    }

    /**
     * Four bytes of length plus one per char: "AB" takes 6 and null takes 4.
     */
    protected static int textSize(CharSequence text) {
        return text == null ? 4 : 4 + text.length();
    }

    protected static int longsSize(LongArrayList list) {
        return list == null ? 4 : 4 + 8 * list.size();
    }

    /**
     * Four bytes of count plus each element's own size; null or empty gives 4.
     */
    protected static <T> int listSize(ObjectList<T> list, MessageEncoder<? super T> encoder) {
        int size = 4;
        for (int i = 0; list != null && i < list.size(); i++)
            size += encoder.size(list.get(i));
        return size;
    }

    protected static int putLong(MutableBuffer buffer, int offset, long value) {
        buffer.putLong(offset, value);
        return offset + 8;
    }

    protected static int putDouble(MutableBuffer buffer, int offset, double value) {
        buffer.putDouble(offset, value);
        return offset + 8;
    }

    protected static int putInt(MutableBuffer buffer, int offset, int value) {
        buffer.putInt(offset, value);
        return offset + 4;
    }

    protected static int putBoolean(MutableBuffer buffer, int offset, boolean value) {
        buffer.putByte(offset, (byte) (value ? 1 : 0));
        return offset + 1;
    }

    /**
     * The ordinal is cast to a byte, so it must lie in 0..127 to read back correctly.
     */
    protected static int putEnum(MutableBuffer buffer, int offset, Enum<?> value) {
        buffer.putByte(offset, (byte) (value == null ? -1 : value.ordinal()));
        return offset + 1;
    }

    /**
     * Null writes only -1 as the length; otherwise the char count goes first and the returned
     * offset adds the bytes the buffer reports writing, so "AB" at 0 returns 6.
     */
    protected static int putText(MutableBuffer buffer, int offset, CharSequence text) {
        if (text == null)
            return putInt(buffer, offset, -1);
        buffer.putInt(offset, text.length());
        return offset + 4 + buffer.putStringWithoutLengthAscii(offset + 4, text);
    }

    protected static int putLongs(MutableBuffer buffer, int offset, LongArrayList list) {
        offset = putInt(buffer, offset, list == null ? -1 : list.size());
        for (int i = 0; list != null && i < list.size(); i++)
            offset = putLong(buffer, offset, list.getLong(i));
        return offset;
    }

    /**
     * Elements are written back to back by the element encoder with no per-element length, so the
     * decoder must consume each element exactly.
     */
    protected static <T> int putList(MutableBuffer buffer, int offset, ObjectList<T> list, MessageEncoder<? super T> encoder) {
        offset = putInt(buffer, offset, list == null ? -1 : list.size());
        for (int i = 0; list != null && i < list.size(); i++)
            offset = encoder.write(list.get(i), buffer, offset);
        return offset;
    }
}
