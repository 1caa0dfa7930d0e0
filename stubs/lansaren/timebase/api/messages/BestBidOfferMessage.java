// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a best bid/offer quote; NaN marks an absent price or size, Long.MIN_VALUE an absent exchange.
package lansaren.timebase.api.messages;

import lansaren.anvil.util.annotation.Alphanumeric;

public class BestBidOfferMessage extends MarketMessage implements BestBidOfferMessageInfo {
    private double bidPrice = Double.NaN;
    private double bidSize = Double.NaN;
    private double offerPrice = Double.NaN;
    private double offerSize = Double.NaN;
    @Alphanumeric
    private long exchangeId = Long.MIN_VALUE;

    @Override
    public boolean hasBidSize() {
        return !Double.isNaN(bidSize);
    }

    @Override
    public boolean hasOfferSize() {
        return !Double.isNaN(offerSize);
    }

    @Override
    public double getBidPrice() {
        return bidPrice;
    }

    public void setBidPrice(double bidPrice) {
        this.bidPrice = bidPrice;
    }

    @Override
    public double getBidSize() {
        return bidSize;
    }

    public void setBidSize(double bidSize) {
        this.bidSize = bidSize;
    }

    @Override
    public double getOfferPrice() {
        return offerPrice;
    }

    public void setOfferPrice(double offerPrice) {
        this.offerPrice = offerPrice;
    }

    @Override
    public double getOfferSize() {
        return offerSize;
    }

    public void setOfferSize(double offerSize) {
        this.offerSize = offerSize;
    }

    @Override
    public long getExchangeId() {
        return exchangeId;
    }
}
