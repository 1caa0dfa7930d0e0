package lansaren.ember.service.gateway.marketdata.lansaren;

import lansaren.timebase.api.messages.universal.TradeEntryInfo;
import lansaren.util.collections.generated.LongArrayList;

/**
 * Accumulates trade entries of a symbol and sends them to subscribers with a single shared prefix.
 */
public interface TradeDataAccumulator {
    /**
     * The shift is the starting index of a rotation over the subscriptions, so each flush starts
     * with a different client.
     */
    void addTradeRecord(TradeEntryInfo entry, LongArrayList subscriptions, int subscriptionIndexShift);

    boolean hasAccumulatedData();

    /**
     * Does nothing when no entries are pending.
     */
    void flush(LongArrayList subscriptions, int subscriptionIndexShift);

    void clear();
}
