// Stand-in for the maker's FIX engine (lansaren.efix): a MessageBuilder writing straight into the wrapped buffer.
package lansaren.efix.message.builder;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.AlphanumericCodec;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

public final class FastMessageBuilder implements MessageBuilder {
    private MutableBuffer buffer;
    private int position;

    @Override
    public void wrap(MutableBuffer buffer) {
        this.buffer = buffer;
        this.position = 0;
    }

    @Override
    public void clear() {
        position = 0;
    }

    @Override
    public int size() {
        return position;
    }

    @Override
    public int remaining() {
        return buffer.capacity() - position;
    }

    @Override
    public void addString(int tag, CharSequence value) {
        startField(tag).appendString(value).endField();
    }

    @Override
    public void addByte(int tag, byte value) {
        startField(tag).appendByte(value).endField();
    }

    @Override
    public void addChar(int tag, char value) {
        startField(tag).appendChar(value).endField();
    }

    @Override
    public void addBoolean(int tag, boolean value) {
        addChar(tag, value ? 'Y' : 'N');
    }

    @Override
    public void addInt(int tag, int value) {
        addLong(tag, value);
    }

    @Override
    public void addLong(int tag, long value) {
        startField(tag);
        position += buffer.putLongAscii(position, value);
        endField();
    }

    @Override
    public void addDecimal64(int tag, long value) {
        addString(tag, Decimal64Utils.toString(value));
    }

    @Override
    public void addTimestamp(int tag, long epochMillis) {
        LocalDateTime time = LocalDateTime.ofEpochSecond(Math.floorDiv(epochMillis, 1000), 0, ZoneOffset.UTC);
        startField(tag);
        digits(time.getYear(), 4).digits(time.getMonthValue(), 2).digits(time.getDayOfMonth(), 2).appendChar('-');
        digits(time.getHour(), 2).appendChar(':').digits(time.getMinute(), 2).appendChar(':').digits(time.getSecond(), 2);
        appendChar('.').digits(Math.floorMod(epochMillis, 1000), 3).endField();
    }

    @Override
    public void addDate(int tag, long epochMillis) {
        LocalDateTime time = LocalDateTime.ofEpochSecond(Math.floorDiv(epochMillis, 1000), 0, ZoneOffset.UTC);
        startField(tag).digits(time.getYear(), 4).digits(time.getMonthValue(), 2).digits(time.getDayOfMonth(), 2).endField();
    }

    @Override
    public void addAlphanumeric(int tag, long value) {
        startField(tag).appendAlphanumeric(value).endField();
    }

    @Override
    public void appendBytes(Buffer source, int offset, int length) {
        buffer.putBytes(position, source, offset, length);
        position += length;
    }

    @Override
    public FastMessageBuilder startField(int tag) {
        position += buffer.putIntAscii(position, tag);
        return appendChar('=');
    }

    @Override
    public FastMessageBuilder appendByte(byte value) {
        buffer.putByte(position++, value);
        return this;
    }

    @Override
    public FastMessageBuilder appendChar(char value) {
        return appendByte((byte) value);
    }

    @Override
    public FastMessageBuilder appendString(CharSequence value) {
        for (int i = 0, length = value.length(); i < length; i++)
            buffer.putByte(position++, (byte) value.charAt(i));
        return this;
    }

    @Override
    public FastMessageBuilder appendAlphanumeric(long value) {
        return appendString(AlphanumericCodec.decode(value));
    }

    @Override
    public void endField() {
        appendByte((byte) 1);
    }

    private FastMessageBuilder digits(int value, int width) {
        for (int i = width - 1; i >= 0; i--, value /= 10)
            buffer.putByte(position + i, (byte) ('0' + value % 10));
        position += width;
        return this;
    }
}
