package lansaren.ember.service.oms.risk.api;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.ember.service.data.ExtendedInstrumentInfo;
import lansaren.ember.service.data.Order;

/**
 * The engine's order: an Order with its instrument, whether it goes to a DMA destination, and the executed totals that
 * its positions have taken in.
 */
public class RiskOrder extends Order {

    private ExtendedInstrumentInfo instrument;
    private boolean dma;
    @Decimal private long positionQuantity;
    @Decimal private long positionValue;

    @Override
    public void reset() {
        // Clears the risk fields too, so a reused order starts with no instrument, not DMA, and
        // zero position totals.
        super.reset();
        instrument = null;
        dma = false;
        positionQuantity = positionValue = Decimal64Utils.ZERO;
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

    /** The executed quantity as the positions took it in, after the order's last event. */
    public @Decimal long getPositionQuantity() {
        return positionQuantity;
    }

    public @Decimal long getPositionValue() {
        return positionValue;
    }

    /**
     * Records the executed totals as now taken in by the positions. Until the next call, the
     * order's totals minus these are what the positions have not seen: 50 executed after 30 was
     * recorded leaves 20.
     */
    public void setPositionTotals() {
        positionQuantity = getTotalExecutedQuantity();
        positionValue = getTotalExecutedValue();
    }
}
