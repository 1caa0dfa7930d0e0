// Stand-in for the maker's FIX engine (lansaren.efix): FIX BeginString(8) values, equal by content to any CharSequence.
package lansaren.efix.message.field;

import lansaren.anvil.util.AsciiString;
import lansaren.anvil.util.ByteSequence;

public final class BeginString {
    public static final ByteSequence FIX44 = new AsciiString("FIX.4.4");

    private BeginString() {
    }
}
