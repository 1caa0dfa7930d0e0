package lansaren.ember.service.price.api;

import com.epam.deltix.dfp.Decimal;

/**
 * Takes the prices that a market data processor finds.
 */
public interface PriceInfoUpdater {

    void setTradePrice(CharSequence symbol, @Decimal long price);

    /**
     * One call sets both sides of the quote together.
     */
    void setBidOfferPrice(CharSequence symbol, @Decimal long bidPrice, @Decimal long offerPrice);
}
