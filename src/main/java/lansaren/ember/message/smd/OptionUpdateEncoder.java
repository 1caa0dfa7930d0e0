/*
 * Encodes option updates as message type 1208, writing the base instrument fields and then the
 * option fields through one shared INSTANCE.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class OptionUpdateEncoder extends InstrumentUpdateEncoder<OptionUpdate>
        implements MonoEncoder<OptionUpdate> {

    public static final OptionUpdateEncoder INSTANCE = new OptionUpdateEncoder();

    @Override
    public int getMessageType() {
        return 1208;
    }

    @Override
    public int size(OptionUpdate message) {
        // The constant covers the fixed-width strike, expiration and three enum fields, and
        // textSize adds the underlying text; changing write means changing this sum.
        return super.size(message) + 19 + textSize(message.getUnderlying());
    }

    @Override
    protected int write(OptionUpdate message, MutableBuffer buffer, int offset) {
        // The write order must match OptionUpdateDecoder.read.
        offset = super.write(message, buffer, offset);
        offset = putDouble(buffer, offset, message.getStrikePrice());
        offset = putLong(buffer, offset, message.getExpirationDate());
        offset = putText(buffer, offset, message.getUnderlying());
        offset = putEnum(buffer, offset, message.getPutCall());
        offset = putEnum(buffer, offset, message.getOptionType());
        return putEnum(buffer, offset, message.getOptionPeriodicity());
    }
}
