// Stand-in for the maker's FIX engine (lansaren.efix): a received FIX message, its tag=value fields indexed in place.
package lansaren.efix.message;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.AsciiStringFlyweight;
import lansaren.anvil.util.ByteSequence;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.buffer.UnsafeBuffer;
import lansaren.anvil.util.codec.AlphanumericCodec;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.function.Consumer;

/** Getters find the first field with the tag; required getters throw NoFieldException, bad values InvalidFieldException. */
public final class Message {
    private final UnsafeBuffer buffer = new UnsafeBuffer();
    private final AsciiStringFlyweight text = new AsciiStringFlyweight();
    private final Field field = new Field();
    private int[] tags = new int[64];
    private int[] offsets = new int[64];
    private int[] ends = new int[64];
    private int count;

    /** Indexes a whole message (8= to the SOH after 10=); the bytes must stay unchanged while it is used. */
    public void wrap(Buffer source, int offset, int length) {
        buffer.wrap(source, offset, length);
        count = 0;
        for (int i = 0; i < length; i++) {
            int tag = 0;
            for (byte b; (b = buffer.getByte(i)) != '='; i++) {
                if (b < '0' || b > '9' || tag > 100_000_000)
                    throw new FieldException(tag, "Garbled tag");
                tag = tag * 10 + b - '0';
            }
            int start = ++i;
            while (buffer.getByte(i) != 1)
                i++;
            if (count == tags.length) {
                tags = Arrays.copyOf(tags, count * 2);
                offsets = Arrays.copyOf(offsets, count * 2);
                ends = Arrays.copyOf(ends, count * 2);
            }
            tags[count] = tag;
            offsets[count] = start;
            ends[count++] = i;
        }
    }

    public Buffer buffer() {
        return buffer;
    }

    public boolean has(int tag) {
        return find(tag) >= 0;
    }

    public int getFieldValueOffset(int tag, int defaultValue) {
        int i = find(tag);
        return i < 0 ? defaultValue : offsets[i];
    }

    public int getFieldValueEnd(int tag, int defaultValue) {
        int i = find(tag);
        return i < 0 ? defaultValue : ends[i];
    }

    public ByteSequence getString(int tag, AsciiStringFlyweight flyweight) {
        return string(require(tag), flyweight);
    }

    public ByteSequence getString(int tag, AsciiStringFlyweight flyweight, ByteSequence defaultValue) {
        int i = find(tag);
        return i < 0 ? defaultValue : string(i, flyweight);
    }

    public long getAlphanumeric(int tag, long defaultValue) {
        int i = find(tag);
        if (i < 0)
            return defaultValue;
        try {
            return AlphanumericCodec.encode(string(i, text));
        } catch (IllegalArgumentException e) {
            throw new InvalidFieldException(tag, text);
        }
    }

    public long getDecimal64(int tag) {
        return decimal64(require(tag));
    }

    public long getDecimal64(int tag, long defaultValue) {
        int i = find(tag);
        return i < 0 ? defaultValue : decimal64(i);
    }

    public long getTimestamp(int tag) {
        return timestamp(require(tag));
    }

    public long getTimestamp(int tag, long defaultValue) {
        int i = find(tag);
        return i < 0 ? defaultValue : timestamp(i);
    }

    public byte getByte(int tag) {
        return singleByte(require(tag));
    }

    public byte getByte(int tag, byte defaultValue) {
        int i = find(tag);
        return i < 0 ? defaultValue : singleByte(i);
    }

    public boolean getBool(int tag, boolean defaultValue) {
        int i = find(tag);
        if (i < 0)
            return defaultValue;
        byte b = singleByte(i);
        if (b != 'Y' && b != 'N')
            throw invalid(i);
        return b == 'Y';
    }

    public int getInt(int tag) {
        return integer(require(tag), false);
    }

    public int getInt(int tag, int defaultValue) {
        int i = find(tag);
        return i < 0 ? defaultValue : integer(i, false);
    }

    public int getUInt(int tag) {
        return integer(require(tag), true);
    }

    public int getUInt(int tag, int defaultValue) {
        int i = find(tag);
        return i < 0 ? defaultValue : integer(i, true);
    }

    public void forEach(Consumer<Field> consumer) {
        for (int i = 0; i < count; i++) {
            field.index = i;
            consumer.accept(field);
        }
    }

    @Override
    public String toString() {
        return buffer.getStringWithoutLengthAscii(0, buffer.capacity()).replace('\u0001', '|');
    }

    private int find(int tag) {
        for (int i = 0; i < count; i++)
            if (tags[i] == tag)
                return i;
        return -1;
    }

    private int require(int tag) {
        int i = find(tag);
        if (i < 0)
            throw new NoFieldException(tag);
        return i;
    }

    private ByteSequence string(int i, AsciiStringFlyweight flyweight) {
        return flyweight.wrap(buffer, offsets[i], ends[i] - offsets[i]);
    }

    private InvalidFieldException invalid(int i) {
        return new InvalidFieldException(tags[i], string(i, text));
    }

    private byte singleByte(int i) {
        if (ends[i] - offsets[i] != 1)
            throw invalid(i);
        return buffer.getByte(offsets[i]);
    }

    private int integer(int i, boolean unsigned) {
        int at = offsets[i];
        boolean negative = !unsigned && at < ends[i] && buffer.getByte(at) == '-';
        long value = digits(i, negative ? at + 1 : at, ends[i]);
        if (value > Integer.MAX_VALUE)
            throw invalid(i);
        return (int) (negative ? -value : value);
    }

    private long digits(int i, int from, int to) {
        if (from >= to || to - from > 18)
            throw invalid(i);
        long value = 0;
        for (int at = from; at < to; at++) {
            byte b = buffer.getByte(at);
            if (b < '0' || b > '9')
                throw invalid(i);
            value = value * 10 + b - '0';
        }
        return value;
    }

    private long decimal64(int i) {
        try {
            return Decimal64Utils.parse(string(i, text));
        } catch (NumberFormatException e) {
            throw invalid(i);
        }
    }

    /** UTCTimestamp YYYYMMDD-HH:MM:SS[.sss[sss[sss]]] to epoch milliseconds. */
    private long timestamp(int i) {
        int at = offsets[i];
        int length = ends[i] - at;
        if (length != 17 && (length < 21 || buffer.getByte(at + 17) != '.') || buffer.getByte(at + 8) != '-'
            || buffer.getByte(at + 11) != ':' || buffer.getByte(at + 14) != ':')
            throw invalid(i);
        try {
            long day = LocalDate.of((int) digits(i, at, at + 4), (int) digits(i, at + 4, at + 6), (int) digits(i, at + 6, at + 8)).toEpochDay();
            long seconds = digits(i, at + 9, at + 11) * 3600 + digits(i, at + 12, at + 14) * 60 + digits(i, at + 15, at + 17);
            long millis = length == 17 ? 0 : digits(i, at + 18, at + 21);
            return (day * 86_400 + seconds) * 1000 + millis;
        } catch (DateTimeException e) {
            throw invalid(i);
        }
    }

    /** One field of the message, valid during the forEach call that hands it out. */
    public final class Field {
        private int index;

        public int getTag() {
            return tags[index];
        }

        public ByteSequence getString(AsciiStringFlyweight flyweight) {
            return string(index, flyweight);
        }
    }
}
