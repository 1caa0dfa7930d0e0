/*
 * Adds to the full order book the instrument type given at construction, so code that copies the
 * book, such as the market-by-level sender, can read the type back along with the symbol.
 */
package lansaren.ember.service.gateway.marketdata.lansaren;

import lansaren.ember.message.smd.InstrumentType;
import lansaren.quoteflow.orderbook.FullOrderBook;
import lansaren.quoteflow.orderbook.OrderBookPools;
import lansaren.quoteflow.orderbook.OrderBookWaitingSnapshotMode;
import lansaren.timebase.api.messages.DataModelType;

public class MDFullOrderBook extends FullOrderBook {
    private final InstrumentType instrumentType;

    public MDFullOrderBook(CharSequence symbol, InstrumentType instrumentType, OrderBookWaitingSnapshotMode waitingFlag, OrderBookPools pools, DataModelType dataModelType) {
        // Symbol, snapshot waiting mode, pools and data model go to the base book; the instrument
        // type is kept only here and never changes.
        super(symbol, waitingFlag, pools, dataModelType);
        this.instrumentType = instrumentType;
    }

    public InstrumentType getInstrumentType() {
        return instrumentType;
    }
}
