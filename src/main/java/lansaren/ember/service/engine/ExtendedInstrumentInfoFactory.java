/*
 * Creates an engine instrument record, possibly a subclass, from price information and instrument
 * type.
 */
package lansaren.ember.service.engine;

import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.service.price.api.PriceInfo;

public interface ExtendedInstrumentInfoFactory<T extends EngineInstrumentInfo> {
    T create(PriceInfo priceInfo, InstrumentType instrumentType);
}
