/*
 * Tracks one position. check measures each new or replaced order against MaxOrderSize and the
 * long, short and net limits, with the open orders counted as if filled. It reports each breach to
 * the observer and passes the remaining headroom to the positions counter when that counter limits
 * this position. onOrderEvent turns trades and trade cancels or corrections into signed amounts
 * through amount and unit prices through unitCost; applyTrade then folds these into size, average
 * cost and realized P&L. Subclasses override amount, unitCost, markPrice and multiplier to change
 * what one unit of the position is.
 */
package lansaren.ember.service.oms.risk.api;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.CharSequenceUtil;
import lansaren.ember.message.risk.ProjectionKey;
import lansaren.ember.message.trade.OrderEntryRequest;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.message.trade.Side;
import lansaren.ember.service.data.ExtendedInstrumentInfo;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.oms.position.ConstProjectionPath;
import lansaren.ember.service.price.api.PriceInfo;
import lansaren.ember.service.price.api.PricingService;

import java.util.ArrayList;

import javax.annotation.Nullable;

import static com.epam.deltix.dfp.Decimal64Utils.NULL;
import static com.epam.deltix.dfp.Decimal64Utils.ZERO;
import static com.epam.deltix.dfp.Decimal64Utils.add;
import static com.epam.deltix.dfp.Decimal64Utils.isGreater;
import static com.epam.deltix.dfp.Decimal64Utils.isLess;
import static com.epam.deltix.dfp.Decimal64Utils.isNull;
import static com.epam.deltix.dfp.Decimal64Utils.multiply;
import static com.epam.deltix.dfp.Decimal64Utils.subtract;

/**
 * The position in one instrument (a path ending with Symbol, or RootSymbol for all its contracts): size, average
 * cost and realized P&L from the trades of the orders below its path, commission, and its value at the market price
 * of the pricing service. It checks MaxOrderSize and the long, short and net position limits of its row, where the
 * open orders count as if filled, and reports to the positions counter of its parent group.
 */
public class InstrumentPosition extends AbstractRiskRule implements Position {

    protected static final long ONE = Decimal64Utils.fromLong(1);

    protected final RiskManagerContext context;
    protected final String symbol;
    /**
     * Null until it is known; multiplier looks it up by symbol on first use and keeps it.
     */
    private ExtendedInstrumentInfo instrument;
    private PriceInfo prices;
    private PositionsCounter counter;
    /**
     * Orders are added on each new request and removed once an event leaves them final. Their
     * remaining quantities make up the open amounts.
     */
    private final ArrayList<RiskOrder> activeOrders = new ArrayList<>();
    /** The order being checked, counted at the pending amount instead of its remaining quantity. */
    private RiskOrder checkedOrder;

    @Decimal private long size = ZERO;
    @Decimal private long avgCost = ZERO;
    @Decimal private long realizedPnL = ZERO;
    @Decimal private long commission = ZERO;
    /**
     * The signed amount of the order under check; it is only meaningful while check runs.
     */
    @Decimal private long pending;
    /**
     * openLong and openShort are both kept as positive sums, of open buys and open sells. They are
     * recomputed by sumOpenOrders just before they are read.
     */
    @Decimal protected long openLong;
    @Decimal protected long openShort;
    @Decimal private long maxOrderSize = NULL;
    @Decimal private long maxLong = NULL;
    @Decimal private long maxShort = NULL;
    @Decimal private long maxNet = NULL;

    public InstrumentPosition(ConstProjectionPath path, RiskManagerContext context, @Nullable ExtendedInstrumentInfo instrument) {
        super("Position");
        // The last value of the path is the symbol or currency code, for example AAPL in
        // Account[A1]/Symbol[AAPL].
        this.symbol = path.getProjectionValue(path.size() - 1).toString();
        this.context = context;
        this.instrument = instrument;
    }

    @Override
    public void setPositionsCounter(PositionsCounter counter) {
        this.counter = counter;
        counter.register(this);
    }

    @Override
    public void onRemoved() {
        if (counter != null)
            counter.unregister(this);
    }

    @Override
    public void setLimits(RiskLimits limits) {
        maxOrderSize = limit(limits, "MaxOrderSize");
        maxLong = limit(limits, "MaxPositionLong");
        maxShort = limit(limits, "MaxPositionShort");
        maxNet = limit(limits, "MaxNetPosition");
    }

    private static long limit(RiskLimits limits, String name) {
        // A missing row or a missing limit reads as NaN and is stored as Decimal NULL.
        double value = limits == null ? Double.NaN : limits.getDoubleLimit(name, Double.NaN);
        return Double.isNaN(value) ? NULL : Decimal64Utils.fromDouble(value);
    }

    @Override
    public void onNewOrderRequest(RiskOrder order, OrderNewRequest request, RiskObserver observer) {
        // The order is checked before it joins activeOrders, so it is counted once, at its pending
        // amount.
        check(order, request, request.getQuantity(), observer);
        activeOrders.add(order);
    }

    @Override
    public void onReplaceOrderRequest(RiskOrder order, OrderReplaceRequest request, RiskObserver observer) {
        // Only the part not yet executed can still move the position: replacing an order that has
        // 60 filled with a quantity of 150 checks 90.
        check(order, request, subtract(request.getQuantity(), order.getTotalExecutedQuantity()), observer);
    }

    private void check(RiskOrder order, OrderEntryRequest request, @Decimal long remaining, RiskObserver observer) {
        // Without an observer there is nothing to report to, so no limit is evaluated.
        if (observer == null)
            return;
        // MaxOrderSize is compared with the full requested quantity, not with the remaining part.
        if (isGreater(request.getQuantity(), maxOrderSize))
            breach(observer, "MaxOrderSize", LansarenRiskCodes.MAX_ORDER_SIZE, "Order size ", request.getQuantity(), maxOrderSize);

        // checkedOrder makes sumOpenOrders count this order at pending instead of at its current
        // remaining quantity. On a replace, the order is already in activeOrders and is skipped in
        // the loop.
        checkedOrder = order;
        pending = amount(order, request.getSide(), remaining, request.getLimitPrice());
        try {
            sumOpenOrders();
            // Example: size 100, another open buy of 50 and a new buy of 30 give openLong 80 and
            // longSize 180, while shortSize is 0 - 100 = -100.
            long longSize = add(size, openLong);
            long shortSize = subtract(openShort, size);
            if (isGreater(longSize, maxLong))
                breach(observer, "MaxPositionLong", LansarenRiskCodes.MAX_POSITION_LONG, "Long position ", longSize, maxLong);
            if (isGreater(shortSize, maxShort))
                breach(observer, "MaxPositionShort", LansarenRiskCodes.MAX_POSITION_SHORT, "Short position ", shortSize, maxShort);
            // Net uses only the side the new order adds to: a sell with size -20 and open sells of
            // 50 gives |-20 - 50| = 70.
            long net = Decimal64Utils.abs(add(size, isGreater(pending, ZERO) ? openLong : subtract(ZERO, openShort)));
            if (isGreater(net, maxNet))
                breach(observer, "MaxNetPosition", LansarenRiskCodes.MAX_NET_POSITION, "Net position ", net, maxNet);
            // The headroom is what is left under the limit of the order's side; for example,
            // maxLong 200 minus longSize 180 gives 20.
            if (counter != null && counter.isLimited(this))
                counter.checkLimits(this, isGreater(pending, ZERO) ? subtract(maxLong, longSize) : subtract(maxShort, shortSize), observer);
        } finally {
            checkedOrder = null;
        }
    }

    private void breach(RiskObserver observer, String limitName, LansarenRiskCodes code, String what, @Decimal long value, @Decimal long max) {
        observer.onBreach(getProjectionPath(), limitName, code.ordinal(),
                getCleanBuffer().append(what).appendDecimal64(value).append(" would exceed limit ").appendDecimal64(max));
    }

    /** Sums the signed amounts of the open orders, long and short, the checked one at its pending amount. */
    protected void sumOpenOrders() {
        openLong = openShort = ZERO;
        for (int i = 0; i < activeOrders.size(); i++) {
            RiskOrder order = activeOrders.get(i);
            if (order != checkedOrder)
                addOpen(amount(order, order.getSide(), order.getRemainingQuantity(), order.getLimitPrice()));
        }
        if (checkedOrder != null)
            addOpen(pending);
    }

    private void addOpen(@Decimal long amount) {
        // A positive amount adds to openLong, while a zero or negative one adds its magnitude to
        // openShort.
        if (isGreater(amount, ZERO))
            openLong = add(openLong, amount);
        else
            openShort = subtract(openShort, amount);
    }

    @Override
    public void onOrderEvent(RiskOrder order, OrderEvent event, OrderState previousState, RiskObserver observer) {
        if (event instanceof OrderTradeReportEvent) {
            OrderTradeReportEvent trade = (OrderTradeReportEvent) event;
            CharSequence tradeSymbol = trade.getSymbol() != null ? trade.getSymbol() : order.getSymbol();
            // The symbol filter applies only to Symbol paths, so RootSymbol and Currency positions
            // take every trade they are given.
            if (getLastProjectionKey() != ProjectionKey.Symbol || CharSequenceUtil.equals(symbol, tradeSymbol)) {
                Side side = trade.getSide() != null ? trade.getSide() : order.getSide();
                applyTrade(amount(order, side, trade.getTradeQuantity(), trade.getTradePrice()), unitCost(trade.getTradePrice()));
                if (trade.hasCommission())
                    commission = add(commission, trade.getCommission());
            }
        } else if (event instanceof OrderTradeCancelEvent || event instanceof OrderTradeCorrectEvent) {
            // what the event changed in the order's executed totals, at the price of that change
            long quantity = subtract(order.getTotalExecutedQuantity(), order.getPositionQuantity());
            // A zero change is skipped, which also keeps the division below away from zero.
            if (!isZero(quantity)) {
                // Example: 100 counted for a value of 1000, corrected to 80 for 800, gives
                // quantity -20 and price (800 - 1000) / -20 = 10, applied in the order's side.
                long price = Decimal64Utils.divide(subtract(order.getTotalExecutedValue(), order.getPositionValue()), quantity);
                applyTrade(amount(order, order.getSide(), quantity, price), unitCost(price));
            }
        }
        if (order.isFinal())
            activeOrders.remove(order);
    }

    /** Adds a signed amount bought (positive) or sold at the unit price: sets the average cost and realizes P&L of what it closes. */
    void applyTrade(@Decimal long amount, @Decimal long price) {
        long newSize = add(size, amount);
        // Without a price only the size moves; average cost and realized P&L stay as they were.
        if (isNull(price)) {
            size = newSize;
            return;
        }
        // Opening a position or adding on the same side weights the cost: 10 at 100 plus 10 at 120
        // gives 2200 / 20 = 110.
        if (isZero(size) || isGreater(size, ZERO) == isGreater(amount, ZERO)) {
            avgCost = Decimal64Utils.divide(add(multiply(size, avgCost), multiply(amount, price)), newSize);
        } else {
            // Only up to the current size is closed. Example: long 10 at 100 that sells 15 at 110
            // closes -10 and realizes (100 - 110) * -10 * multiplier = 100; the 5 left short take
            // an average cost of 110.
            long closed = isGreater(Decimal64Utils.abs(amount), Decimal64Utils.abs(size)) ? subtract(ZERO, size) : amount;
            realizedPnL = add(realizedPnL, multiply(multiply(subtract(avgCost, price), closed), multiplier()));
            if (isZero(newSize))
                avgCost = ZERO;
            else if (isGreater(newSize, ZERO) != isGreater(size, ZERO))
                avgCost = price;
        }
        size = newSize;
    }

    @Override
    public void adjustPosition(boolean relative, @Decimal long size, @Decimal long averageCost, @Decimal long realizedPnL) {
        if (relative) {
            // A relative adjustment runs through applyTrade with averageCost as the price, so it
            // can realize P&L like a trade; any given realizedPnL is then added on top.
            applyTrade(size, averageCost);
            if (!isNull(realizedPnL))
                this.realizedPnL = add(this.realizedPnL, realizedPnL);
        } else {
            // An absolute adjustment overwrites size and cost, with a NULL cost becoming zero, and
            // a NULL realizedPnL keeps the current value.
            this.size = size;
            this.avgCost = isNull(averageCost) ? ZERO : averageCost;
            if (!isNull(realizedPnL))
                this.realizedPnL = realizedPnL;
        }
    }

    /** The signed change of the position when an order buys (positive) or sells the quantity at the price. */
    @Decimal
    protected long amount(RiskOrder order, Side side, @Decimal long quantity, @Decimal long price) {
        return side == Side.BUY ? quantity : subtract(ZERO, quantity);
    }

    /** The cost of one unit of the position in a trade at the price. */
    @Decimal
    protected long unitCost(@Decimal long price) {
        return price;
    }

    /** The price at which the position would be closed now (bid for a long one, offer for a short one, else the last trade); NULL if unknown. */
    @Decimal
    protected long markPrice() {
        PricingService pricing = context.getPricingService();
        if (prices == null && pricing != null)
            prices = pricing.getInstrumentPrices(symbol);
        if (prices == null)
            return NULL;
        // A long or flat position uses the bid and a short one the offer; the last trade price is
        // used when that side is missing.
        long price = isLess(size, ZERO) ? prices.getLastBestOfferPrice() : prices.getLastBestBidPrice();
        return isNull(price) ? prices.getLastTradePrice() : price;
    }

    @Decimal
    protected long multiplier() {
        // The instrument is looked up once by symbol when the constructor got none; an instrument
        // without a multiplier counts 1.
        if (instrument == null)
            instrument = context.getSecurityMetadataProvider().get(symbol);
        return instrument != null && instrument.hasMultiplier() ? instrument.getMultiplier() : ONE;
    }

    protected static boolean isZero(@Decimal long value) {
        return Decimal64Utils.isEqual(value, ZERO);
    }

    @Override
    public boolean isInPosition() {
        return !isZero(size) || !activeOrders.isEmpty() || checkedOrder != null;
    }

    @Override
    public long getActualPositionSize() {
        return size;
    }

    @Override
    public long getAvgCost() {
        return avgCost;
    }

    @Override
    public long getRealizedPnL() {
        return realizedPnL;
    }

    @Override
    public long getUnrealizedPnL() {
        if (isZero(size))
            return ZERO;
        long price = markPrice();
        // Example: long 10 at 100 with a mark of 105 and multiplier 1 gives (105 - 100) * 10 = 50;
        // short -10 at 100 with a mark of 95 also gives 50.
        return isNull(price) ? NULL : multiply(multiply(subtract(price, avgCost), size), multiplier());
    }

    @Override
    public long getMarketValue() {
        if (isZero(size))
            return ZERO;
        long price = markPrice();
        return isNull(price) ? NULL : multiply(multiply(price, size), multiplier());
    }

    @Override
    public long getTotalCommission() {
        return commission;
    }
}
