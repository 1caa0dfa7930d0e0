// Stand-in for the maker's FIX engine (lansaren.efix): reads the tag=value fields of a FIX message one after another.
package lansaren.efix.message.parser;

import lansaren.anvil.util.AsciiStringFlyweight;
import lansaren.anvil.util.ByteSequence;
import lansaren.anvil.util.buffer.Buffer;

/** parseTag() reads a tag; one of the value methods must follow it. */
public interface MessageParser {
    /** Parses the whole buffer. */
    void wrap(Buffer buffer);

    boolean hasRemaining();

    int parseTag();

    byte parseByte();

    int parseInt();

    ByteSequence parseByteSequence(AsciiStringFlyweight flyweight);

    /** Skips the value. */
    void parseValue();
}
