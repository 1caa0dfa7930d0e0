package lansaren.ember.service.gateway.marketdata.lansaren;

import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.service.gateway.marketdata.lansaren.counter.SymbolCounters;

/**
 * Interface to dispatch updates to listening clients and track relevant counters.
 */
public interface MarketDataUpdateSender {
    /**
     * Send market data to single client corresponding to subscriptionId.
     * @param subscriptionId specified subscription it should be listed in {@link MarketDataSubscriptionManager}
     */
    void sendMarketDataUpdate(long subscriptionId);

    /**
     * @param symbolCounters shared object for statistics for specified symbol
     * @param clientCount current size of clients list
     */
    void updateCounters(SymbolCounters symbolCounters, int clientCount);

    /**
     * @return true if internal transport queue has enough space for market data, false otherwise
     */
    boolean queueHasSpaceForMarketData();

    /**
     * Builds FIX projection of its internal full order book to send for subscribers through {@link #sendMarketDataUpdate(long)}
     * @param orderBook internal snapshot to build FIX projection for
     * @param maxLevelsToPublish maximum levels of ask and bid to send to subscribers in single FIX message
     * @param lastOrderBookUpdateMillis time of the last order book update
     */
    void copyOrderBook(MDFullOrderBook orderBook, int maxLevelsToPublish, @Timestamp long lastOrderBookUpdateMillis);
}
