/*
 * Extends instrument info with two optional currency rates. Both are null until set, and only code
 * in this package can set them because the setters are package-private. Callers must handle null
 * from either getter.
 */
package lansaren.ember.service.engine;

import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.service.data.ExtendedInstrumentInfo;
import lansaren.ember.service.price.api.CurrencyRate;
import lansaren.ember.service.price.api.PriceInfo;

import javax.annotation.Nullable;

public class EngineInstrumentInfo extends ExtendedInstrumentInfo {

    @Nullable
    private CurrencyRate currencyRate;

    @Nullable
    private CurrencyRate baseCurrencyRate;

    public EngineInstrumentInfo(final PriceInfo source, final InstrumentType instrumentType) {
        super(source, instrumentType);
    }

    @Nullable
    public CurrencyRate getCurrencyRate() {
        return currencyRate;
    }

    void setCurrencyRate(@Nullable final CurrencyRate currencyRate) {
        this.currencyRate = currencyRate;
    }

    @Nullable
    public CurrencyRate getBaseCurrencyRate() {
        return baseCurrencyRate;
    }

    void setBaseCurrencyRate(@Nullable final CurrencyRate baseCurrencyRate) {
        this.baseCurrencyRate = baseCurrencyRate;
    }
}
