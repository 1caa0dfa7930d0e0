/*
 * Encodes a future update as message type 1206: the common instrument fields, then root symbol and
 * contract months as text, five timestamps, and the contract month and year.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class FutureUpdateEncoder extends InstrumentUpdateEncoder<FutureUpdate>
        implements MonoEncoder<FutureUpdate> {

    public static final FutureUpdateEncoder INSTANCE = new FutureUpdateEncoder();

    @Override
    public int getMessageType() {
        return 1206;
    }

    @Override
    public int size(FutureUpdate message) {
        // 48 fixed bytes: five 8-byte timestamps (40) plus two 4-byte ints (8). Both texts add
        // their own sizes.
        return super.size(message) + 48 + textSize(message.getRootSymbol()) + textSize(message.getContractMonths());
    }

    @Override
    protected int write(FutureUpdate message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        offset = putText(buffer, offset, message.getRootSymbol());
        offset = putText(buffer, offset, message.getContractMonths());
        offset = putLong(buffer, offset, message.getExpirationDate());
        offset = putLong(buffer, offset, message.getFirstTradedDate());
        offset = putLong(buffer, offset, message.getLastTradedDate());
        offset = putLong(buffer, offset, message.getRollDate());
        offset = putLong(buffer, offset, message.getFirstNoticeDate());
        offset = putInt(buffer, offset, message.getContractMonth());
        return putInt(buffer, offset, message.getContractYear());
    }
}
