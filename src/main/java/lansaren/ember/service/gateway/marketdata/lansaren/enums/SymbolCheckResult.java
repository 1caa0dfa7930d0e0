package lansaren.ember.service.gateway.marketdata.lansaren.enums;

public enum SymbolCheckResult {
    OK,

    // symbol had incorrect specification
    UNKNOWN_SYMBOL,

    // symbol seems to be OK but no market data is available
    NO_MARKET_DATA
}
