/*
 * Base for pricing services that also answer currency conversion, sharing one logger and prefix.
 * Instrument updates are ignored by default; AbstractLivePricingService overrides that hook to
 * build its price entries.
 */
package lansaren.ember.service.price;

import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.service.price.api.CurrencyConversionService;
import lansaren.ember.service.price.api.PricingService;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

abstract class AbstractPricingService extends InstrumentUpdateHandlerAdapter implements PricingService, CurrencyConversionService {
    protected static final Log          LOGGER = LogFactory.getLog("lansaren.ember.service.price");
    protected static final String       LOGPREFIX = "PricingService";

    protected AbstractPricingService() {
    }

    @Override
    public void onInstrumentUpdate(InstrumentUpdate update) {
    }
}
