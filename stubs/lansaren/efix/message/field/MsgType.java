// Stand-in for the maker's FIX engine (lansaren.efix): FIX MsgType(35) values, equal by content to any CharSequence.
package lansaren.efix.message.field;

import lansaren.anvil.util.AsciiString;
import lansaren.anvil.util.ByteSequence;

public final class MsgType {
    public static final ByteSequence HEARTBEAT = new AsciiString("0");
    public static final ByteSequence TEST_REQUEST = new AsciiString("1");
    public static final ByteSequence RESEND_REQUEST = new AsciiString("2");
    public static final ByteSequence REJECT = new AsciiString("3");
    public static final ByteSequence SEQUENCE_RESET = new AsciiString("4");
    public static final ByteSequence LOGOUT = new AsciiString("5");
    public static final ByteSequence EXECUTION_REPORT = new AsciiString("8");
    public static final ByteSequence ORDER_CANCEL_REJECT = new AsciiString("9");
    public static final ByteSequence LOGON = new AsciiString("A");
    public static final ByteSequence NEWS = new AsciiString("B");
    public static final ByteSequence ORDER_SINGLE = new AsciiString("D");
    public static final ByteSequence ORDER_CANCEL_REQUEST = new AsciiString("F");
    public static final ByteSequence ORDER_CANCEL_REPLACE_REQUEST = new AsciiString("G");
    public static final ByteSequence ORDER_STATUS_REQUEST = new AsciiString("H");
    public static final ByteSequence MARKET_DATA_REQUEST = new AsciiString("V");
    public static final ByteSequence MARKET_DATA_SNAPSHOT_FULL_REFRESH = new AsciiString("W");
    public static final ByteSequence MARKET_DATA_REQUEST_REJECT = new AsciiString("Y");
    public static final ByteSequence SECURITY_DEFINITION_REQUEST = new AsciiString("c");
    public static final ByteSequence SECURITY_DEFINITION = new AsciiString("d");
    public static final ByteSequence BUSINESS_MESSAGE_REJECT = new AsciiString("j");
    public static final ByteSequence ORDER_MASS_CANCEL_REQUEST = new AsciiString("q");
    public static final ByteSequence ORDER_MASS_STATUS_REQUEST = new AsciiString("AF");
    public static final ByteSequence REQUEST_FOR_POSITIONS = new AsciiString("AN");
    public static final ByteSequence POSITION_REPORT = new AsciiString("AP");

    private MsgType() {
    }

    /** Session-level messages: 0 to 5 and A. */
    public static boolean isAdmin(CharSequence msgType) {
        return msgType.length() == 1 && (msgType.charAt(0) >= '0' && msgType.charAt(0) <= '5' || msgType.charAt(0) == 'A');
    }
}
