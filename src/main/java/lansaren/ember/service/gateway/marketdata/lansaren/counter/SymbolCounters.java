/*
 * Holds the seven counters kept for one symbol, all created up front in the constructor through
 * MDCounterFactory and afterwards only handed out by getters. When the factory has per-symbol
 * counters disabled, every field is the same shared no-op counter, so callers can use the getters
 * without checking that setting.
 */
package lansaren.ember.service.gateway.marketdata.lansaren.counter;

import lansaren.anvil.util.counter.Counter;

public class SymbolCounters {

    private final Counter tradeCounter;

    private final Counter receivedMarketMessages;

    private final Counter orderBookUpdateAge;

    private final Counter uniqueTradeMessageCounter;

    private final Counter clientTradeMessageCounter;

    /**
     * The two levels counters are built from the SymbolUniqueBookMessages and
     * SymbolClientBookMessages types, so their names come from those Book types, not from Levels.
     */
    private final Counter uniqueLevelsMessageCounter;

    private final Counter clientLevelsMessageCounter;


    /**
     * Every type passed here has SYMBOL scope, so makeSymbolCounter's scope check cannot throw; a
     * new field needs a SYMBOL type for the same reason.
     */
    public SymbolCounters(CharSequence symbol, MDCounterFactory counterFactory) {

        tradeCounter = counterFactory.makeSymbolCounter(symbol, MDCounterType.SymbolTrades);
        receivedMarketMessages = counterFactory.makeSymbolCounter(symbol, MDCounterType.SymbolReceivedMarketMessages);
        orderBookUpdateAge = counterFactory.makeSymbolCounter(symbol, MDCounterType.SymbolOrderBookUpdateAge);
        uniqueTradeMessageCounter = counterFactory.makeSymbolCounter(symbol, MDCounterType.SymbolUniqueTradeMessages);
        clientTradeMessageCounter = counterFactory.makeSymbolCounter(symbol, MDCounterType.SymbolClientTradeMessages);
        uniqueLevelsMessageCounter = counterFactory.makeSymbolCounter(symbol, MDCounterType.SymbolUniqueBookMessages);
        clientLevelsMessageCounter = counterFactory.makeSymbolCounter(symbol, MDCounterType.SymbolClientBookMessages);
    }

    public Counter getTradeCounter() {
        return tradeCounter;
    }

    public Counter getReceivedMarketMessages() {
        return receivedMarketMessages;
    }

    public Counter getOrderBookUpdateAge() {
        return orderBookUpdateAge;
    }

    public Counter getUniqueTradeMessageCounter() {
        return uniqueTradeMessageCounter;
    }

    public Counter getClientTradeMessageCounter() {
        return clientTradeMessageCounter;
    }

    public Counter getUniqueLevelsMessageCounter() {
        return uniqueLevelsMessageCounter;
    }

    public Counter getClientLevelsMessageCounter() {
        return clientLevelsMessageCounter;
    }
}
