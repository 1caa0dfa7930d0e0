/*
 * Factory that gives the engine a CustomEngineInstrumentInfo for each instrument, passing the
 * price info and instrument type straight to its constructor.
 */
package lansaren.ember.service.oms.risk.sample;

import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.service.engine.ExtendedInstrumentInfoFactory;
import lansaren.ember.service.price.api.PriceInfo;

public class CustomExtendedInstrumentInfoFactory implements ExtendedInstrumentInfoFactory<CustomEngineInstrumentInfo> {
    @Override
    public CustomEngineInstrumentInfo create(PriceInfo priceInfo, InstrumentType instrumentType) {
        return new CustomEngineInstrumentInfo(priceInfo, instrumentType);
    }
}
