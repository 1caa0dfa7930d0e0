/*
 * Holds one symbol's last trade, bid and offer prices in plain public fields that callers write
 * directly and read back through the PriceInfo getters. Each price starts as Decimal64Utils.NULL
 * until it is set.
 */
package lansaren.ember.service.price;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.CharSequenceUtil;
import lansaren.ember.service.price.api.PriceInfo;

public class SimplePriceInfo implements PriceInfo {
    public final String   symbol;
    /**
     * These fields are neither volatile nor guarded. Visibility between threads therefore rests on
     * how callers hand the object over.
     */
    @Decimal
    public long lastTradePrice = Decimal64Utils.NULL,
            lastBidPrice = Decimal64Utils.NULL,
            lastOfferPrice = Decimal64Utils.NULL;

    public SimplePriceInfo(CharSequence symbol) {
        this.symbol = CharSequenceUtil.toString(symbol);
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    @Decimal
    public long getLastTradePrice() {
        return lastTradePrice;
    }

    @Override
    @Decimal
    public long getLastBestOfferPrice() {
        return lastOfferPrice;
    }

    @Override
    @Decimal
    public long getLastBestBidPrice() {
        return lastBidPrice;
    }
}
