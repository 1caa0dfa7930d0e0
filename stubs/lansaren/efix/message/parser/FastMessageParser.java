// Stand-in for the maker's FIX engine (lansaren.efix): a MessageParser over the bytes in place.
package lansaren.efix.message.parser;

import lansaren.anvil.util.AsciiStringFlyweight;
import lansaren.anvil.util.ByteSequence;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.efix.message.FieldException;
import lansaren.efix.message.InvalidFieldException;

public final class FastMessageParser implements MessageParser {
    private Buffer buffer;
    private int position;
    private int tag;

    @Override
    public void wrap(Buffer buffer) {
        this.buffer = buffer;
        this.position = 0;
    }

    @Override
    public boolean hasRemaining() {
        return position < buffer.capacity();
    }

    @Override
    public int parseTag() {
        tag = 0;
        for (byte b; (b = buffer.getByte(position++)) != '='; ) {
            if (b < '0' || b > '9')
                throw new FieldException(tag, "Garbled tag");
            tag = tag * 10 + b - '0';
        }
        return tag;
    }

    @Override
    public byte parseByte() {
        int start = position;
        parseValue();
        if (position - start != 2)
            throw new InvalidFieldException(tag, buffer.getStringWithoutLengthAscii(start, position - start - 1));
        return buffer.getByte(start);
    }

    @Override
    public int parseInt() {
        int start = position;
        parseValue();
        String value = buffer.getStringWithoutLengthAscii(start, position - start - 1);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new InvalidFieldException(tag, value);
        }
    }

    @Override
    public ByteSequence parseByteSequence(AsciiStringFlyweight flyweight) {
        int start = position;
        parseValue();
        return flyweight.wrap(buffer, start, position - start - 1);
    }

    @Override
    public void parseValue() {
        while (buffer.getByte(position++) != 1)
            ;
    }
}
