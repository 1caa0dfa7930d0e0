/*
 * Decodes a future update. The base class reads the common instrument fields, then this class
 * reads two texts, five timestamps and two ints in the order FutureUpdateEncoder writes them.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.CachedFactory;
import lansaren.util.collections.generated.ObjectArrayList;

public class FutureUpdateDecoder extends InstrumentUpdateDecoder<MutableFutureUpdate> {

    public FutureUpdateDecoder(ObjectArrayList<InstrumentAttribute> attributes,
                               CachedFactory<InstrumentAttributeDecoder> attributeDecoders) {
        super(new MutableFutureUpdate(), attributes, attributeDecoders);
    }

    @Override
    protected void read(MutableFutureUpdate message) {
        // The common fields come first in the stream, so this call has to stay ahead of the future
        // fields.
        super.read(message);
        message.setRootSymbol(getText());
        message.setContractMonths(getText());
        message.setExpirationDate(getLong());
        message.setFirstTradedDate(getLong());
        message.setLastTradedDate(getLong());
        message.setRollDate(getLong());
        message.setFirstNoticeDate(getLong());
        message.setContractMonth(getInt());
        message.setContractYear(getInt());
    }
}
