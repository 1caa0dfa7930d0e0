/*
 * Encodes a bond update as message type 1201: the common instrument fields from the base class,
 * then the bond fields and the coupon date list.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class BondUpdateEncoder extends InstrumentUpdateEncoder<BondUpdate>
        implements MonoEncoder<BondUpdate> {

    public static final BondUpdateEncoder INSTANCE = new BondUpdateEncoder();

    @Override
    public int getMessageType() {
        return 1201;
    }

    @Override
    public int size(BondUpdate message) {
        // 40 fixed bytes: par amount and coupon take 8 each, coupon frequency 4, maturity 8, days
        // to settle 4 and first coupon date 8. The issuer text and coupon dates add their own
        // variable sizes.
        return super.size(message) + 40 + textSize(message.getIssuer()) + longsSize(message.getCouponDates());
    }

    @Override
    protected int write(BondUpdate message, MutableBuffer buffer, int offset) {
        // Base fields are written first, matching the order in which BondUpdateDecoder reads them.
        offset = super.write(message, buffer, offset);
        offset = putText(buffer, offset, message.getIssuer());
        offset = putDouble(buffer, offset, message.getParAmount());
        offset = putDouble(buffer, offset, message.getCoupon());
        offset = putInt(buffer, offset, message.getCouponFrequency());
        offset = putLong(buffer, offset, message.getMaturity());
        offset = putInt(buffer, offset, message.getDaysToSettle());
        offset = putLong(buffer, offset, message.getFirstCouponDate());
        return putLongs(buffer, offset, message.getCouponDates());
    }
}
