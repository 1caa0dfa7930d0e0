package lansaren.ember.service.oms.risk.api;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.trade.Side;
import lansaren.ember.service.data.ExtendedInstrumentInfo;
import lansaren.ember.service.oms.position.ConstProjectionPath;
import lansaren.ember.service.price.api.CurrencyRate;

import static com.epam.deltix.dfp.Decimal64Utils.NULL;
import static com.epam.deltix.dfp.Decimal64Utils.ZERO;

/**
 * The position in one currency (a path ending with Currency) from FX orders: the base currency of a pair changes by
 * the quantity, the other one by quantity times price, the other way. Costs, P&L and exposures are in the main
 * currency at the rates of the pricing service.
 */
public class CurrencyPosition extends InstrumentPosition {

    @Alphanumeric
    private final long currency;

    public CurrencyPosition(ConstProjectionPath path, RiskManagerContext context) {
        super(path, context, null);
        // The last path value is the currency code, encoded so it compares with instrument
        // currencies as a long.
        this.currency = AlphanumericCodec.encode(symbol);
    }

    @Alphanumeric
    public long getCurrency() {
        return currency;
    }

    @Override
    protected long amount(RiskOrder order, Side side, @Decimal long quantity, @Decimal long price) {
        ExtendedInstrumentInfo pair = order.getInstrument();
        // If the order's instrument is unknown, or this is the base currency of the pair, the
        // change is the quantity itself.
        if (pair == null || pair.getBaseCurrency() == currency)
            return super.amount(order, side, quantity, price);
        // A missing limit price takes the pair's market price for the order's side.
        if (Decimal64Utils.isNull(price))
            price = pair.getMarketPrice(side == Side.BUY);
        // The other currency moves by quantity times price, against the order side. For example,
        // buying 100 at 1.1 gives -110.
        return Decimal64Utils.subtract(ZERO, super.amount(order, side, Decimal64Utils.multiply(quantity, price), price));
    }

    /** A unit of the currency costs its rate in the main currency. */
    @Override
    protected long unitCost(@Decimal long price) {
        // Ignores the trade price: cost and P&L use the current rate to the main currency.
        return markPrice();
    }

    @Override
    protected long markPrice() {
        CurrencyRate rate = rate();
        // NULL when there is no pricing service or no rate, which makes unrealized P&L and market
        // value NULL.
        return rate == null ? NULL : rate.toMainCurrency(ONE);
    }

    @Override
    protected long multiplier() {
        // Amounts are already in currency units, so no contract multiplier applies.
        return ONE;
    }

    /** Main-currency value of what the position would be long if its open orders filled; NULL when the rate is missing. */
    @Decimal
    public long getLongExposure() {
        sumOpenOrders();
        // For example, a position of -200 with 500 of open buys gives 300 units long.
        return exposure(Decimal64Utils.add(getActualPositionSize(), openLong));
    }

    /** Main-currency value of what the position would be short if its open orders filled; NULL when the rate is missing. */
    @Decimal
    public long getShortExposure() {
        sumOpenOrders();
        // For example, a position of -200 with 100 of open sells gives 300 units short.
        return exposure(Decimal64Utils.subtract(openShort, getActualPositionSize()));
    }

    @Decimal
    private long exposure(@Decimal long amount) {
        if (Decimal64Utils.isNaN(amount))
            return NULL;
        // Nothing open on this side gives zero, even without a rate.
        if (!Decimal64Utils.isGreater(amount, ZERO))
            return ZERO;
        CurrencyRate rate = rate();
        return rate == null ? NULL : rate.toMainCurrency(amount);
    }

    private CurrencyRate rate() {
        return context.getPricingService() == null ? null : context.getPricingService().getCurrencyRate(currency);
    }
}
