package lansaren.ember.service.gateway.marketdata.lansaren.enums;

public enum SubscribeResult {
    SUCCESS,

    // could not make a subscription because of faulty symbol specification
    UNKNOWN_SYMBOL,

    // could not make a subscription because market data for the symbol is unavailable
    NO_MARKET_DATA
}
