/*
 * Encodes a currency update as message type 1202, appending the currency fields after the common
 * instrument fields.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class CurrencyUpdateEncoder extends InstrumentUpdateEncoder<CurrencyUpdate>
        implements MonoEncoder<CurrencyUpdate> {

    public static final CurrencyUpdateEncoder INSTANCE = new CurrencyUpdateEncoder();

    @Override
    public int getMessageType() {
        return 1202;
    }

    @Override
    public int size(CurrencyUpdate message) {
        // 13 fixed bytes: 1 for the currency type, 4 for inverse-quoted and 8 for the base
        // currency. The pricing source text adds its own size on top.
        return super.size(message) + 13 + textSize(message.getPricingSource());
    }

    @Override
    protected int write(CurrencyUpdate message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        offset = putEnum(buffer, offset, message.getCurrencyType());
        offset = putText(buffer, offset, message.getPricingSource());
        offset = putInt(buffer, offset, message.getInverseQuoted());
        return putLong(buffer, offset, message.getBaseCurrency());
    }
}
