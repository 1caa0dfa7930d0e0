// Stand-in for the maker's FIX engine (lansaren.efix): writes tag=value fields of a FIX message into a buffer.
package lansaren.efix.message.builder;

import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.buffer.MutableBuffer;

public interface MessageBuilder {
    void wrap(MutableBuffer buffer);

    void clear();

    /** Bytes written so far. */
    int size();

    int remaining();

    void addString(int tag, CharSequence value);

    void addByte(int tag, byte value);

    void addChar(int tag, char value);

    void addBoolean(int tag, boolean value);

    void addInt(int tag, int value);

    void addLong(int tag, long value);

    void addDecimal64(int tag, long value);

    /** UTCTimestamp with milliseconds. */
    void addTimestamp(int tag, long epochMillis);

    /** LocalMktDate YYYYMMDD of the UTC day. */
    void addDate(int tag, long epochMillis);

    void addAlphanumeric(int tag, long value);

    /** Copies bytes that already hold whole fields. */
    void appendBytes(Buffer buffer, int offset, int length);

    /** Starts a field whose value is then made of the appended parts and ended by endField(). */
    MessageBuilder startField(int tag);

    MessageBuilder appendByte(byte value);

    MessageBuilder appendChar(char value);

    MessageBuilder appendString(CharSequence value);

    MessageBuilder appendAlphanumeric(long value);

    void endField();
}
