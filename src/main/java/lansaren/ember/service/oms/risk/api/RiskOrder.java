package lansaren.ember.service.oms.risk.api;

import lansaren.ember.service.data.ExtendedInstrumentInfo;
import lansaren.ember.service.data.Order;

/**
 * The engine's order: an Order with its instrument and whether it goes to a DMA destination.
 */
public class RiskOrder extends Order {

    private ExtendedInstrumentInfo instrument;
    private boolean dma;

    @Override
    public void reset() {
        super.reset();
        instrument = null;
        dma = false;
    }

    /** Null when the symbol is unknown. */
    public ExtendedInstrumentInfo getInstrument() {
        return instrument;
    }

    public void setInstrument(ExtendedInstrumentInfo instrument) {
        this.instrument = instrument;
    }

    public boolean isDMA() {
        return dma;
    }

    public void setDMA(boolean dma) {
        this.dma = dma;
    }
}
