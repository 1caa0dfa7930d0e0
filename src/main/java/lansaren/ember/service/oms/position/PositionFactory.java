package lansaren.ember.service.oms.position;

import lansaren.ember.service.data.ExtendedInstrumentInfo;
import lansaren.ember.service.oms.risk.api.Position;
import lansaren.ember.service.oms.risk.api.PositionsCounter;
import lansaren.ember.service.oms.risk.api.RiskManagerContext;

import javax.annotation.Nullable;

/**
 * Creates the position rule of a position projection: a CurrencyPosition for a path ending with
 * Currency, an InstrumentPosition for one ending with Symbol.
 */
public interface PositionFactory {

    /**
     * @param instrument the instrument of the position when known, else null (the position finds it by its symbol)
     */
    Position create(ConstProjectionPath path, RiskManagerContext context, @Nullable ExtendedInstrumentInfo instrument);

    /** Tells the factory of a positions counter of a group, whose removal it then follows. */
    void registerPositionCounter(PositionsCounter counter);
}
