// Stand-in for the maker's order book library (lansaren.quoteflow): what a book does with an exchange whose feed broke.
package lansaren.quoteflow.orderbook.interfaces;

public enum DisconnectBehaviour {
    CLEAR_EXCHANGE
}
