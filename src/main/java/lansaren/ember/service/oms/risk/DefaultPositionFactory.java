/*
 * Picks the position rule for a position path by the path's last key. It also registers itself as
 * listener of each positions counter it is told of, and drops that registration when the counter
 * reports its own removal.
 */
package lansaren.ember.service.oms.risk;

import lansaren.ember.message.risk.ProjectionKey;
import lansaren.ember.service.data.ExtendedInstrumentInfo;
import lansaren.ember.service.oms.position.ConstProjectionPath;
import lansaren.ember.service.oms.position.PositionFactory;
import lansaren.ember.service.oms.risk.api.CurrencyPosition;
import lansaren.ember.service.oms.risk.api.InstrumentPosition;
import lansaren.ember.service.oms.risk.api.Position;
import lansaren.ember.service.oms.risk.api.PositionsCounter;
import lansaren.ember.service.oms.risk.api.PositionsCounterListener;
import lansaren.ember.service.oms.risk.api.RiskManagerContext;

/**
 * Creates a CurrencyPosition for a path ending with Currency and an InstrumentPosition for the others; follows each
 * positions counter until it leaves the risk tree.
 */
public class DefaultPositionFactory implements PositionFactory, PositionsCounterListener {

    @Override
    public Position create(ConstProjectionPath path, RiskManagerContext context, ExtendedInstrumentInfo instrument) {
        // Only Currency selects a CurrencyPosition, which ignores the instrument argument; Symbol,
        // RootSymbol and any other key get an InstrumentPosition with the instrument passed
        // through.
        return path.getLastProjectionKey() == ProjectionKey.Currency ? new CurrencyPosition(path, context) : new InstrumentPosition(path, context, instrument);
    }

    @Override
    public void registerPositionCounter(PositionsCounter counter) {
        counter.addListener(this);
    }

    @Override
    public void positionsCounterRemoved(PositionsCounter counter) {
        // Detaching from the removed counter stops it from calling back into this factory.
        counter.removeListener(this);
    }
}
