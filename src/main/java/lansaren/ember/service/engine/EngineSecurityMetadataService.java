/*
 * Builds engine-side instrument records through a pluggable factory and, when opened with a
 * snapshot, loads instruments and then caches currency rates on them. The base class calls
 * createInstrumentInfo for new instruments, which delegates to the factory chosen at construction.
 * open makes two passes: first the service itself consumes every snapshot update, then each
 * update's instrument gets its currency and base-currency rates from the pricing service.
 */
package lansaren.ember.service.engine;

import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.service.InstrumentSnapshot;
import lansaren.ember.service.op.AbstractSecurityMetadataServiceEx;
import lansaren.ember.service.price.api.CurrencyRate;
import lansaren.ember.service.price.api.PriceInfo;
import lansaren.ember.service.price.api.PricingService;

import java.util.function.Consumer;

import javax.annotation.Nonnull;

public class EngineSecurityMetadataService extends AbstractSecurityMetadataServiceEx<EngineInstrumentInfo> {

    @Nonnull
    private final ExtendedInstrumentInfoFactory<? extends EngineInstrumentInfo> instrumentInfoFactory;

    public EngineSecurityMetadataService(PricingService pricingService, int initSize) {
        this(null, pricingService, initSize);
    }

    public EngineSecurityMetadataService(ExtendedInstrumentInfoFactory<? extends EngineInstrumentInfo> instrumentInfoFactory,
                                         PricingService pricingService, int initSize) {

        super(pricingService, initSize);
        // A null factory falls back to the plain EngineInstrumentInfo constructor, so the field is
        // never null and createInstrumentInfo needs no check.
        this.instrumentInfoFactory = instrumentInfoFactory != null ?
                instrumentInfoFactory : EngineInstrumentInfo::new;
    }

    @Nonnull
    @Override
    protected EngineInstrumentInfo createInstrumentInfo(@Nonnull PriceInfo priceInfo, @Nonnull InstrumentType instrumentType) {
        return instrumentInfoFactory.create(priceInfo, instrumentType);
    }

    void open(InstrumentSnapshot instrumentSnapshot) {
        instrumentSnapshot.forEach(this);
        // The second pass starts only after the whole snapshot has gone through the first pass.
        instrumentSnapshot.forEach((Consumer<InstrumentUpdate>) this::initInstrumentCurrencies);
    }

    private void initInstrumentCurrencies(InstrumentUpdate instrumentUpdate) {
        EngineInstrumentInfo instrument = getOrCreateInstrumentInfo(instrumentUpdate);
        PricingService pricingService = getPricingService();

        // Long.MIN_VALUE marks an unset currency; with no pricing service or no currency the
        // instrument is left untouched. The base currency rate is looked up only after the
        // currency rate is found, and is stored even if that second lookup returns null.
        if (pricingService != null && instrument.getCurrency() != Long.MIN_VALUE) {
            CurrencyRate currencyRate = pricingService.getCurrencyRate(instrument.getCurrency());

            if (currencyRate != null) {
                // populate instrument currency caches
                instrument.setCurrencyRate(currencyRate);

                if (instrument.getBaseCurrency() != Long.MIN_VALUE) {
                    currencyRate = pricingService.getCurrencyRate(instrument.getBaseCurrency());
                    instrument.setBaseCurrencyRate(currencyRate);
                }
            }
        }
    }
}
