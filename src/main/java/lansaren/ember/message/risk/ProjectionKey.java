/*
 * Keys that a risk condition can project on; RiskConditionDecoder resolves them through the
 * values() array.
 */
package lansaren.ember.message.risk;

public enum ProjectionKey {
    Source, Destination, Exchange, Account, Trader, TraderGroup, Symbol, Currency, RootSymbol, UserData,
    ModuleKey, PortfolioKey, SettlementDate, Party, ClearingBroker, ClearingAccount, InstrumentType
}
