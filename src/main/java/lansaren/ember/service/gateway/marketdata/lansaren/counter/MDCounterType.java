/*
 * Lists every gateway counter together with its scope; each constant's name starts with its
 * scope's name, as ServerErrors under SERVER and SymbolTrades under SYMBOL. The public name comes
 * from passing the constant name and the scope name to StringUtil.removeStart. MDCounterFactory
 * pairs that public name with getScopeName to create each counter.
 */
package lansaren.ember.service.gateway.marketdata.lansaren.counter;

import lansaren.anvil.util.StringUtil;

public enum MDCounterType {
    // global statistics
    ServerMDPublishDelayBackPressure(MDCounterScope.SERVER),
    ServerMDPublishFailure(MDCounterScope.SERVER),
    ServerTradePublishFailure(MDCounterScope.SERVER),
    ServerOtherMessagePublishFailure(MDCounterScope.SERVER),
    ServerAppMessagesProcessed(MDCounterScope.SERVER),
    ServerMarketMessageInfoReceived(MDCounterScope.SERVER),
    ServerFixMessagesProcessed(MDCounterScope.SERVER),
    ServerMarketDataUpdatesProcessed(MDCounterScope.SERVER),
    ServerErrors(MDCounterScope.SERVER),
    ServerStalePollerReset(MDCounterScope.SERVER),

    // per symbol
    SymbolTrades(MDCounterScope.SYMBOL),
    SymbolReceivedMarketMessages(MDCounterScope.SYMBOL),
    SymbolOrderBookUpdateAge(MDCounterScope.SYMBOL),
    SymbolUniqueTradeMessages(MDCounterScope.SYMBOL),
    SymbolClientTradeMessages(MDCounterScope.SYMBOL),
    SymbolUniqueBookMessages(MDCounterScope.SYMBOL),
    SymbolClientBookMessages(MDCounterScope.SYMBOL);

    private final MDCounterScope counterScope;

    MDCounterType(MDCounterScope counterScope) {
        this.counterScope = counterScope;
    }

    public MDCounterScope getCounterScope() {
        return counterScope;
    }

    /**
     * Scans all constants on each call; it returns 10 for SERVER and 7 for SYMBOL, and the byte
     * result would wrap past 127 matching constants.
     */
    public static byte getNumberOfCountersPerScope(MDCounterScope counterScope) {
        byte result = 0;
        for (MDCounterType counterType : values()) {
            if (counterType.counterScope == counterScope) {
                result += 1;
            }
        }
        return result;
    }

    public String getCounterPublicName() {
        return getNameWithoutPrefix();
    }

    public String getScopeName() {
        // A scope added to MDCounterScope without a case here makes this method throw
        // IllegalStateException, and getCounterPublicName with it.
        switch (counterScope) {
            case SERVER:
                return "Server";
            case SYMBOL:
                return "Symbol";
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * The prefix handed to removeStart is the scope name itself, so each new constant's name
     * should start with its scope's name.
     */
    private String getScopeSpecificPrefix() {
        return getScopeName();
    }

    private String getNameWithoutPrefix() {
        // name without scope prefix
        return StringUtil.removeStart(name(), getScopeSpecificPrefix());
    }
}
