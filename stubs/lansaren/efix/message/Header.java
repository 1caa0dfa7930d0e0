// Stand-in for the maker's FIX engine (lansaren.efix): the standard header fields of a received FIX message.
package lansaren.efix.message;

import lansaren.anvil.util.AsciiStringFlyweight;
import lansaren.anvil.util.ByteSequence;

public final class Header {
    private final AsciiStringFlyweight msgType = new AsciiStringFlyweight();
    private int msgSeqNum;
    private boolean possDup;

    /** Reads MsgType(35), MsgSeqNum(34) and PossDupFlag(43) of the message. */
    public void wrap(Message message) {
        message.getString(35, msgType);
        msgSeqNum = message.getUInt(34);
        possDup = message.getBool(43, false);
    }

    public ByteSequence msgType() {
        return msgType;
    }

    public int msgSeqNum() {
        return msgSeqNum;
    }

    public boolean possDup() {
        return possDup;
    }
}
