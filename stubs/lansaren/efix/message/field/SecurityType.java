// Stand-in for the maker's FIX engine (lansaren.efix): FIX SecurityType(167) values, equal by content to any CharSequence.
package lansaren.efix.message.field;

import lansaren.anvil.util.AsciiString;
import lansaren.anvil.util.ByteSequence;

public final class SecurityType {
    public static final ByteSequence FUTURE = new AsciiString("FUT");
    public static final ByteSequence OPTION = new AsciiString("OPT");
    public static final ByteSequence FOREIGN_EXCHANGE_CONTRACT = new AsciiString("FOR");
    public static final ByteSequence COMMON_STOCK = new AsciiString("CS");

    private SecurityType() {
    }
}
