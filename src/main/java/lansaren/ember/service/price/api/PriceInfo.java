package lansaren.ember.service.price.api;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

/**
 * Last known prices of one instrument; a price not known yet is Decimal64Utils.NULL.
 */
public interface PriceInfo {

    CharSequence getSymbol();

    @Decimal
    long getLastTradePrice();

    @Decimal
    long getLastBestBidPrice();

    @Decimal
    long getLastBestOfferPrice();

    /**
     * Default for sources without settlement prices, so callers must check for NULL before use.
     */
    @Decimal
    default long getSettlementPrice() {
        return Decimal64Utils.NULL;
    }
}
