/*
 * Decodes a bond update. The base class reads the common instrument fields, then this class reads
 * the bond fields in the order BondUpdateEncoder writes them.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.LongArrayList;
import lansaren.util.collections.generated.ObjectArrayList;

public class BondUpdateDecoder extends InstrumentUpdateDecoder<MutableBondUpdate> {

    /**
     * The caller supplies this list rather than it being created here, like the attribute list and
     * decoders passed on to the base class.
     */
    private final LongArrayList couponDates;

    public BondUpdateDecoder(LongArrayList couponDates,
                             ObjectArrayList<InstrumentAttribute> attributes,
                             CachedFactory<InstrumentAttributeDecoder> attributeDecoders) {
        super(new MutableBondUpdate(), attributes, attributeDecoders);
        this.couponDates = couponDates;
    }

    @Override
    protected void read(MutableBondUpdate message) {
        // This must run first, because the common fields come before the bond fields in the byte
        // stream.
        super.read(message);
        message.setIssuer(getText());
        message.setParAmount(getDouble());
        message.setCoupon(getDouble());
        message.setCouponFrequency(getInt());
        message.setMaturity(getLong());
        message.setDaysToSettle(getInt());
        message.setFirstCouponDate(getLong());
        message.setCouponDates(getLongs(couponDates));
    }
}
