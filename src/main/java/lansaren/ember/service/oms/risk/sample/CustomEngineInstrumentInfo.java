/*
 * Engine instrument info that also keeps a future's contract month and year, its expiration date,
 * and a minimum order size read from the update's attributes. The factory in this package creates
 * it, and each future update overwrites these fields after the base class has handled the update.
 */
package lansaren.ember.service.oms.risk.sample;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.service.engine.EngineInstrumentInfo;
import lansaren.ember.service.price.api.PriceInfo;
import lansaren.util.collections.generated.ObjectList;

class CustomEngineInstrumentInfo extends EngineInstrumentInfo {
    private int contractMonth;
    private int contractYear;
    @Timestamp
    private long expirationDate = Long.MIN_VALUE;
    @Decimal
    private long minOrderSize = Decimal64Utils.ZERO;

    public CustomEngineInstrumentInfo(PriceInfo priceInfo, InstrumentType instrumentType) {
        super(priceInfo, instrumentType);
    }

    public int getContractMonth() {
        return contractMonth;
    }

    public int getContractYear() {
        return contractYear;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public long getMinOrderSize() {
        return minOrderSize;
    }

    @Override
    public void onFutureUpdate(FutureUpdate update) {
        super.onFutureUpdate(update);

        contractMonth = update.getContractMonth();
        contractYear = update.getContractYear();
        expirationDate = update.getExpirationDate();
        ObjectList<InstrumentAttribute> attributes = update.getAttributes();

        // Only the minOrderSize key is read. A value that fails to parse becomes zero, the last of
        // several matching keys wins, and an update without the attribute keeps the previous
        // value.
        if (attributes != null) {
            for (int i = 0; i < attributes.size(); i++) {
                InstrumentAttribute attribute = attributes.get(i);
                if (attribute.hasKey() && !CharSequenceUtil.isEmptyOrNull(attribute.getValue())) {
                    if (CharSequenceUtil.equals("minOrderSize", attribute.getKey())) {
                        minOrderSize = Decimal64Utils.tryParse(attribute.getValue(), Decimal64Utils.ZERO);
                    }
                }
            }
        }
    }
}
