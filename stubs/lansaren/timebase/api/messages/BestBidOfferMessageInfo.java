// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a best bid/offer quote of one exchange.
package lansaren.timebase.api.messages;

public interface BestBidOfferMessageInfo extends MarketMessageInfo {
    boolean hasBidSize();

    boolean hasOfferSize();

    double getBidPrice();

    double getBidSize();

    double getOfferPrice();

    double getOfferSize();

    long getExchangeId();
}
