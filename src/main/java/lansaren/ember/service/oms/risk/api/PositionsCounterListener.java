package lansaren.ember.service.oms.risk.api;

/**
 * Told when a positions counter leaves the risk tree.
 */
public interface PositionsCounterListener {

    void positionsCounterRemoved(PositionsCounter counter);
}
