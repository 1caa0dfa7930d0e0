package lansaren.ember.service.gateway.marketdata.lansaren;

import lansaren.anvil.util.annotation.Timestamp;
import lansaren.timebase.api.messages.MarketMessageInfo;

/**
 * This class processes received market data and assembles outgoing messages.
 */
public interface MarkedDataGatewayProcessor {
    /**
     * Polls the queue and sends full order book only if data has changed.
     *
     * @param limit maximum number of markets updated copied to the queue.
     * @return number of markets for which updates were sent.
     */
    int sendMarketUpdates(int limit);
    /**
     * Sends accumulated trade data for up to limit symbols and returns how many symbols had
     * clients to flush to.
     */
    int flushAccumulatedTrades(int limit);

    /**
     * Processes incoming market data updates.
     * @param packageHeader the update
     * @param now current timestamp
     */
    void accept(MarketMessageInfo packageHeader, @Timestamp long now);
}
