/*
 * Holds the latest bid, offer, trade and settlement price for one symbol, each in its own volatile
 * field. A consumer thread can update the fields while other threads read them. All four prices
 * start as Decimal64Utils.NULL. Each field is read and written on its own, so a reader may see the
 * bid from one update and the offer from another.
 */
package lansaren.ember.service.price;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.CharSequenceUtil;
import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.service.price.api.PriceInfo;
import lansaren.gflog.AppendableEntry;
import lansaren.gflog.Loggable;

/**
 * <code>VolatilePriceInfo</code> holds bid, offer, last trade and settlement prices,
 * each in a volatile field.
 */
class VolatilePriceInfo implements PriceInfo, Loggable {

  private final String symbol;

  /**
   * Volatile makes each write visible to every thread's later reads. It gives no atomicity across
   * the four fields.
   */
  @Decimal
  private volatile long         lastBid = Decimal64Utils.NULL;
  @Decimal
  private volatile long         lastOffer = Decimal64Utils.NULL;
  @Decimal
  private volatile long         lastTrade = Decimal64Utils.NULL;
  @Decimal
  private volatile long         lastSettlementPrice = Decimal64Utils.NULL;


  protected VolatilePriceInfo(CharSequence symbol) {
    this.symbol = CharSequenceUtil.toString(symbol);
  }

  /**
   * Only the symbol is taken from the update. The prices stay NULL.
   */
  protected VolatilePriceInfo(InstrumentUpdate update) {
    this(update.getSymbol());
  }

  @Override
  public String getSymbol() {
    return symbol;
  }

  @Override
  @Decimal
  public final long getLastTradePrice() {
    return lastTrade;
  }

  /**
   * The setters are protected, so same-package code and subclasses write prices, while readers use
   * the final getters.
   */
  protected void setLastTradePrice(@Decimal long lastTrade) {
    this.lastTrade = lastTrade;
  }

  @Override
  @Decimal
  public final long getLastBestOfferPrice() {
    return lastOffer;
  }

  protected void setLastOfferPrice(@Decimal long lastOffer) {
    this.lastOffer = lastOffer;
  }

  @Override
  @Decimal
  public final long getLastBestBidPrice() {
    return lastBid;
  }

  protected void setLastBidPrice(@Decimal long lastBid) {
    this.lastBid = lastBid;
  }

  @Decimal
  public long getSettlementPrice() {
    return lastSettlementPrice;
  }

  /**
   * Unlike the other setters, this one is public and is not part of the PriceInfo getters.
   */
  public void setLastSettlementPrice(@Decimal long lastSettlementPrice) {
    this.lastSettlementPrice = lastSettlementPrice;
  }

  @Override
  public void appendTo(AppendableEntry entry) {
    // Logs bid, offer and trade only. The settlement price is left out of the log line.
    entry.append("bid:").appendDecimal64(lastBid)
            .append(" offer:").appendDecimal64(lastOffer)
            .append(" trade:").appendDecimal64(lastTrade);
  }

  @Override
  public String toString() {
    return symbol;
  }

}
