package lansaren.ember.service.price;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.ember.service.price.api.CurrencyRate;
import lansaren.ember.service.price.api.PriceInfo;

/**
 * Converts amounts between a pair's currency and the main currency using a mid price taken from
 * the live quote each call, so the rate follows the market without caching.
 */
final class SimpleCurrencyRate implements CurrencyRate {

  private final PriceInfo priceInfo;
  private final boolean isInverse;

  /**
   *
   * @param priceInfo price info of currency pair
   * @param isInverse defines the direction against the main currency (base or quote)
   */
  SimpleCurrencyRate(PriceInfo priceInfo, boolean isInverse) {
    this.isInverse = isInverse;
    this.priceInfo = priceInfo;
  }

  @Override
  @Decimal
  public long toMainCurrency(@Decimal long amount) {
    final long price = getPrice();
    if (!Decimal64Utils.isNull(price)) {
      // Inverse means the price is quoted per unit of the main currency, so converting into it
      // divides; direct pairs multiply.
      if (isInverse) {
        return Decimal64Utils.divide(amount, price);
      }
      return Decimal64Utils.multiply(amount, price);
    }
    // A NULL result means no bid, offer or trade exists yet; callers get NULL instead of a zero
    // amount.
    return Decimal64Utils.NULL;
  }

  @Override
  public long fromMainCurrency(@Decimal long amount) {
    final long price = getPrice();
    if (!Decimal64Utils.isNull(price)) {
      if (isInverse) {
        return Decimal64Utils.multiply(amount, price);
      }
      // A zero price yields the Decimal64 division result for zero, not an exception.
      return Decimal64Utils.divide(amount, price);
    }
    return Decimal64Utils.NULL;
  }

  @Decimal
  private long getPrice() {
    long bid = priceInfo.getLastBestBidPrice();
    long offer = priceInfo.getLastBestOfferPrice();

    long price;
    if (Decimal64Utils.isNull(bid)) {
      price = offer;
    } else if (Decimal64Utils.isNull(offer)) {
      price = bid;
    } else {
      // Mid price when both sides exist, e.g. bid 1.10 and offer 1.12 give 1.11.
      price = Decimal64Utils.divideByInteger(Decimal64Utils.add(bid, offer), 2);
    }

    // if there is neither bid nor offer, use last trade price (even though it is not likely to be close to market price)
    if (Decimal64Utils.isNull(price)) {
      price = priceInfo.getLastTradePrice();
    }

    return price;
  }

  @Override
  public String toString() {
    return priceInfo.getSymbol() + (isInverse ? "(reverse)" : "(direct)");
  }

}
