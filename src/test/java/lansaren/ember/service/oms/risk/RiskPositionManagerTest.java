/*
 * Checks the risk manager that RiskPositionManagerFactory builds, with the test class itself
 * acting as its context, pricing service and position reset handler. start defines three tables,
 * then calls onInit and onLive. place turns a short spec into a new order request and passes it
 * through the risk check with an observer that throws on a breach, so a breach surfaces as an
 * IllegalStateException. Instruments, prices, currency rates, the clock value now and the
 * scheduled timers all live in fields of the test. Tests change these fields and run the timers by
 * hand to drive time-based limits and daily resets.
 */
package lansaren.ember.service.oms.risk;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.anvil.util.timer.Timer;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.smd.MutableCurrencyUpdate;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.message.trade.MutableOrderTradeCancelEvent;
import lansaren.ember.message.trade.MutableOrderTradeCorrectEvent;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.Side;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.ember.message.trade.oms.PositionResetRequest;
import lansaren.ember.service.data.ExtendedInstrumentInfo;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.oms.position.Projection;
import lansaren.ember.service.oms.position.ProjectionPath;
import lansaren.ember.service.oms.position.ProjectionPathParser;
import lansaren.ember.service.oms.risk.api.LansarenRiskCodes;
import lansaren.ember.service.oms.risk.api.Position;
import lansaren.ember.service.oms.risk.api.PositionResetRequestHandler;
import lansaren.ember.service.oms.risk.api.RiskManagerContext;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskOrder;
import lansaren.ember.service.oms.risk.limits.LimitDefinitions;
import lansaren.ember.service.op.SecurityMetadataProvider;
import lansaren.ember.service.price.SimplePriceInfo;
import lansaren.ember.service.price.api.CurrencyRate;
import lansaren.ember.service.price.api.PricingService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import static com.epam.deltix.dfp.Decimal64Utils.parse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The risk manager built by RiskPositionManagerFactory, fed like the engine feeds it. */
class RiskPositionManagerTest implements RiskManagerContext, PricingService, PositionResetRequestHandler {

    /**
     * Every limit the Source table accepts; the row under test is given values only when the table
     * chosen is Source.
     */
    private static final List<String> SOURCE_LIMITS = List.of(("MaxOrderSize MaxOrderValue MaxPriceDifference MaxSettlementPriceDifference " +
            "MaxOpenOrders MaxDailyOrderCount MaxDailyRequestCount MaxDailyTradeVolume MaxSubmitFrequency MaxRequestFrequency " +
            "MaxRejectFrequency OrderAckTimeout OrderLifetimeTimeout OrderLifetimeAlert HaltTrading MaxSymbolPositions " +
            "MaxCurrencyPositions MaxLongExposure MaxShortExposure MaxNetExposure MaxGrossExposure MaxShortLongExposure").split(" "));

    private final Map<String, ExtendedInstrumentInfo> instruments = new HashMap<>();
    private final Map<String, SimplePriceInfo> prices = new HashMap<>();
    /**
     * Value of one unit of each currency in the main currency; getCurrencyRate multiplies by it,
     * so 1000 EUR is 1200.
     */
    private final Map<String, String> rates = new HashMap<>(Map.of("USD", "1", "EUR", "1.2", "GBP", "1.3"));
    private final List<RiskOrder> orders = new ArrayList<>();
    /**
     * Jobs scheduled through getTimer; they run only when a test runs the list, and cancelling a
     * job removes it.
     */
    private final List<Runnable> timers = new ArrayList<>();
    /**
     * Names of the limits reported through the trade halt handler, in order.
     */
    private final List<String> halts = new ArrayList<>();
    private LansarenRiskCodes breachCode;
    /**
     * The code is used as an index into LansarenRiskCodes.values(); the exception message starts
     * with "<limit>: " so tests can tell which limit fired.
     */
    private final RiskObserver veto = (path, limit, code, message) -> {
        breachCode = LansarenRiskCodes.values()[code];
        throw new IllegalStateException(limit + ": " + message);
    };
    private final List<Long> resets = new ArrayList<>();
    /**
     * Null unless a test sets it before start, which passes it to the factory.
     */
    private String dailyResetTime;
    /**
     * Epoch milliseconds read by the clock and by every timer job; tests move it forward by hand.
     */
    private long now = 1_700_000_000_000L;
    private RiskManager risk;

    RiskPositionManagerTest() {
        // The settlement price is fixed at 10 by the override, and bid and offer are both 10 too,
        // so limits that compare prices measure against 10.
        SimplePriceInfo aaa = new SimplePriceInfo("AAA") {
            @Override
            public long getSettlementPrice() {
                return parse("10");
            }
        };
        aaa.lastBidPrice = aaa.lastOfferPrice = parse("10");
        prices.put("AAA", aaa);
        instruments.put("AAA", new ExtendedInstrumentInfo(aaa, InstrumentType.EQUITY));
        for (String pair : List.of("EUR/USD", "GBP/USD")) {
            MutableCurrencyUpdate update = new MutableCurrencyUpdate();
            update.setSymbol(pair);
            update.setCurrency(AlphanumericCodec.encode("USD"));
            update.setBaseCurrency(AlphanumericCodec.encode(pair.substring(0, 3)));
            // The pairs quote in USD with the first three letters as base; their prices start
            // empty through getInstrumentPrices.
            instruments.put(pair, new ExtendedInstrumentInfo(getInstrumentPrices(pair), InstrumentType.FX));
            instruments.get(pair).onCurrencyUpdate(update);
        }
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "Source        | MaxOrderSize=10                   | 10 11",
            "Source        | MaxOrderValue=100                 | 10@10 11@10",
            "Source        | MaxPriceDifference=0.1            | 1@11 1@11.5",
            "Source        | MaxSettlementPriceDifference=0.1  | 1@9 1@8.5",
            "Source        | MaxOpenOrders=1                   | 1 1",
            "Source        | MaxDailyOrderCount=1              | 1 1",
            "Source        | MaxDailyRequestCount=1            | 1 1",
            "Source        | MaxDailyTradeVolume=15            | 10 6",
            "Source        | MaxSubmitFrequency=1              | 1 1",
            "Source        | MaxRequestFrequency=1             | 1 1",
            "Source        | HaltTrading=Closed                | 1",
            "Source        | MaxSymbolPositions=1              | 1 1 1:BBB",
            "Source        | MaxCurrencyPositions=2            | 1@1.1:EUR/USD 1@1.3:GBP/USD",
            "Source        | MaxLongExposure=1300              | 1000@1.1:EUR/USD 100@1.1:EUR/USD",
            "Source        | MaxShortExposure=1150             | 1000@1.1:EUR/USD 100@1.1:EUR/USD",
            "Source        | MaxGrossExposure=2500             | 1000@1.1:EUR/USD 100@1.1:EUR/USD",
            "Source        | MaxShortLongExposure=1300         | 1000@1.1:EUR/USD 100@1.1:EUR/USD",
            "Source/Symbol | MaxPositionLong=15                | 10 -20 6",
            "Source/Symbol | MaxPositionShort=15               | -10 5 -6",
            "Source/Symbol | MaxNetPosition=15                 | 10 -15 6",
    })
    void onlyTheLastOrderBreachesTheLimit(String table, String row, String specs) {
        // For the Source/Symbol rows the open buys add up, so 10 and 6 make 16 over
        // MaxPositionLong=15 even with a sell of 20 placed between them.
        start(table, row);
        String[] order = specs.split(" ");
        for (int i = 0; i < order.length - 1; i++)
            place(order[i], TimeInForce.DAY);
        IllegalStateException breach = assertThrows(IllegalStateException.class, () -> place(order[order.length - 1], TimeInForce.DAY));
        // The expected prefix is the limit name, taken from the row up to '='.
        assertTrue(breach.getMessage().startsWith(row.substring(0, row.indexOf('=')) + ": "), breach.getMessage());
    }

    @Test
    void orderValueBreachIsReportedUnderTheOrderValueCode() {
        start("Source", "MaxOrderValue=100");
        assertThrows(IllegalStateException.class, () -> place("11@10", TimeInForce.DAY));
        // The breach is recorded under its risk code as well as reported in the message.
        assertEquals(LansarenRiskCodes.MAX_ORDER_VALUE, breachCode);
    }

    @ParameterizedTest
    @CsvSource({"OrderAckTimeout=1, false, OrderAckTimeout", "OrderAckTimeout=1, true, ",
            "OrderLifetimeTimeout=1, false, OrderLifetimeTimeout", "OrderLifetimeTimeout=1, true, ", "OrderLifetimeAlert=1, false, ",
            "MaxRejectFrequency=1, true, MaxRejectFrequency", "MaxRejectFrequency=1, false, "})
    void unansweredOrdersOrRejectsHaltTrading(String row, boolean rejected, String halt) {
        start("Source", row);
        for (int i = 0; i < 2; i++) {
            RiskOrder order = place("1", TimeInForce.IMMEDIATE_OR_CANCEL);
            if (rejected) {
                MutableOrderRejectEvent reject = new MutableOrderRejectEvent();
                reject.setTimestamp(now);
                order.setState(OrderState.REJECTED);
                // The reject arrives while the order is still unacknowledged, the state passed as
                // the one it leaves.
                risk.onOrderEvent(order, reject, OrderState.UNACKNOWLEDGED, getTradeHaltHandler());
            }
        }
        // The clock moves 5 s ahead before every pending timer job runs.
        now += 5000;
        // A copy is iterated, so the loop is unaffected if a job schedules or cancels another.
        new ArrayList<>(timers).forEach(Runnable::run);
        // Unanswered orders halt on the acknowledgement and lifetime timeouts but not when
        // rejected; two rejects halt on MaxRejectFrequency; the lifetime alert never halts.
        assertEquals(halt == null ? List.of() : List.of(halt), halts);
    }

    /**
     * Each case lists tables separated by ';', each as "name:limits:rows", and a text the refusal
     * must contain.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "Account:MaxPositionLong                     | can only be associated with instrument projection",
            "Account:MaxSymbolPositions                  | limit requires \"Account/Symbol:[]\" risk table",
            "Account:MaxLongExposure;Account/Symbol:     | limit requires \"Account/Currency:[]\" risk table",
            "Account/Currency:MaxPriceDifference         | cannot be associated with Currency projection",
            "Symbol:;Symbol/Account:                     | Symbol projection cannot have sub-projections",
            "Account:;Account:                           | Duplicate table definition: Account",
            "Account:NoSuchLimit                         | Unknown risk limit NoSuchLimit",
            "Account:MaxOrderSize:[A] MaxOrderSize=ten   | Invalid value of MaxOrderSize",
            "Account:MaxOrderSize:[] MaxOrderSize=1       | Empty value of condition for Account",
            "Account:MaxOrderSize:[A] MaxOpenOrders=1    | Unexpected limit MaxOpenOrders",
    })
    void invalidTablesAreRefused(String tables, String error) {
        RiskPositionManagerFactory factory = new RiskPositionManagerFactory(new LimitDefinitions(Duration.ofSeconds(1)), key -> false, false, null, null);
        RuntimeException e = assertThrows(RuntimeException.class, () -> {
            for (String table : tables.split(";")) {
                // A limit of 3 keeps any further colons inside the rows part.
                String[] parts = table.split(":", 3);
                factory.addTable(parts[0], parts[1].isEmpty() ? List.of() : List.of(parts[1]), parts.length > 2 ? parts[2] : "");
            }
            // A refusal can come from addTable or from create, so both are inside the lambda.
            factory.create(this);
        });
        // The cause's message is appended because the expected text may be in a wrapped exception.
        String message = e.getMessage() + (e.getCause() != null ? " " + e.getCause().getMessage() : "");
        assertTrue(message.contains(error), message);
    }

    @Test
    void positionsFollowTheFills() {
        start("Source/Symbol", "MaxPositionLong=5000");
        fill(place("10@100", TimeInForce.DAY), "10", "100");
        fill(place("10@110", TimeInForce.DAY), "10", "110");
        fill(place("-5@120", TimeInForce.DAY), "5", "120");
        prices.get("AAA").lastBidPrice = parse("115");
        // Buys of 10 at 100 and 10 at 110 give 15 at an average of 105 after selling 5 at 120,
        // which realizes 5 × 15 = 75. At a bid of 115, unrealized is 10 × 15 = 150, market value
        // 1725, and three fills at commission 1 make 3.
        assertPosition("Source/Symbol", "AAA", "15 105 75 150 1725 3");

        fill(place("-20@100", TimeInForce.DAY), "20", "100");
        prices.get("AAA").lastOfferPrice = parse("98");
        // Selling 20 at 100 closes the 15 at a loss of 75, bringing realized back to 0, and leaves
        // 5 short at 100. At an offer of 98 that is 10 unrealized and −490 market value.
        assertPosition("Source/Symbol", "AAA", "-5 100 0 10 -490 4");

        // The order's executed quantity and value are updated first, then the event is sent, as
        // fill does.
        orders.get(1).setExecuted(parse("6"), parse("660")); // the venue busts 4 of the 10 bought at 110
        risk.onOrderEvent(orders.get(1), new MutableOrderTradeCancelEvent(), OrderState.COMPLETELY_FILLED, getTradeHaltHandler());
        orders.get(1).setExecuted(parse("5"), parse("550")); // and corrects the other 6 to 5
        risk.onOrderEvent(orders.get(1), new MutableOrderTradeCorrectEvent(), OrderState.COMPLETELY_FILLED, getTradeHaltHandler());
        // The buys are now 10 at 100 and 5 at 110, so the position is −10 at 105: (105 − 98) × 10
        // = 70 unrealized and −980 market value.
        assertPosition("Source/Symbol", "AAA", "-10 105 0 70 -980 4");

        fill(place("1000@1.1:EUR/USD", TimeInForce.DAY), "1000", "1.1");
        rates.put("EUR", "1.3");
        // The fill booked EUR at the 1.2 rate then in force; at 1.3 the 1000 EUR are worth 1300,
        // 100 above cost, while USD holds −1100 at a rate of 1.
        assertPosition("Source/Currency", "EUR", "1000 1.2 0 100 1300 1");
        assertPosition("Source/Currency", "USD", "-1100 1 0 0 -1100 1");
    }

    @Test
    void snapshotsAdjustThePosition() {
        start("Source/Symbol", "MaxPositionLong=5000");
        fill(place("10@100", TimeInForce.DAY), "10", "100");
        ProjectionPathParser path = new ProjectionPathParser();
        // GW is the source id that place sets, and AAA the default symbol.
        path.parse("Source[GW]/Symbol[AAA]", risk::lookup);

        risk.adjustPosition(path, true, parse("-4"), parse("110"), parse("2"));
        // The true call adds −4 at 110 to the 10 held. With AAA at 10, the 6 left are worth 60 and
        // lose (10 − 100) × 6 = −540 unrealized.
        assertPosition("Source/Symbol", "AAA", "6 100 42 -540 60 1");
        risk.adjustPosition(path, false, parse("20"), parse("90"), parse("5"));
        // The false call sets the position outright to 20 at 90 with 5 realized: 200 market value
        // and (10 − 90) × 20 = −1600 unrealized.
        assertPosition("Source/Symbol", "AAA", "20 90 5 -1600 200 1");
    }

    @Test
    void dailyResetAtItsTimeClearsTheDailyCounts() {
        // Set before start, which hands it to the factory.
        dailyResetTime = "17:00";
        start("Source", "MaxDailyOrderCount=1");
        assertEquals(1, resets.size()); // the reset missed while not live
        place("1", TimeInForce.DAY);
        // The second order of the day breaches MaxDailyOrderCount=1.
        assertThrows(IllegalStateException.class, () -> place("1", TimeInForce.DAY));

        // Running the scheduled reset sends a reset request back through onPositionResetRequest,
        // which clears the daily count.
        new ArrayList<>(timers).forEach(Runnable::run);
        assertEquals(2, resets.size());
        place("1", TimeInForce.DAY);
    }

    @Test
    void replaceRaisingTheQuantityPastTheDailyVolumeBreaches() {
        start("Source", "MaxDailyTradeVolume=15");
        RiskOrder order = place("10", TimeInForce.DAY);
        MutableOrderReplaceRequest replace = new MutableOrderReplaceRequest();
        replace.setQuantity(parse("16"));
        // A replace raising 10 to 16 is checked against MaxDailyTradeVolume=15 before it takes
        // effect.
        IllegalStateException breach = assertThrows(IllegalStateException.class, () -> risk.onReplaceOrderRequest(order, replace, veto));
        assertTrue(breach.getMessage().startsWith("MaxDailyTradeVolume: "), breach.getMessage());
    }

    /** As the engine does with the risk manager's request. */
    @Override
    public void onPositionResetRequest(PositionResetRequest request) {
        resets.add(request.getTimestamp());
        // The reset starts at the root projection, so every position is affected, with the
        // request's daily flag and timestamp.
        risk.resetPosition(Projection.ROOT, request.isDaily(), request.getTimestamp());
    }

    /** Size, average cost, realized and unrealized P&L, market value and commission of the position. */
    private void assertPosition(String projection, String symbol, String expected) {
        List<String> found = new ArrayList<>();
        // Visits every position under the named projection; exactly one must carry the symbol.
        risk.visit(risk.lookup(projection), null, (position, cookie) -> {
            if (position.getPositionSymbol().toString().equals(symbol))
                found.add(text(position));
        }, null);
        assertEquals(List.of(expected), found);
    }

    private static String text(Position p) {
        StringBuilder text = new StringBuilder();
        for (long value : new long[] {p.getActualPositionSize(), p.getAvgCost(), p.getRealizedPnL(), p.getUnrealizedPnL(), p.getMarketValue(), p.getTotalCommission()})
            text.append(text.length() > 0 ? " " : "").append(Decimal64Utils.toString(value));
        return text.toString();
    }

    private void start(String table, String row) {
        // The reset time is null unless a test sets dailyResetTime first.
        RiskPositionManagerFactory factory = new RiskPositionManagerFactory(new LimitDefinitions(Duration.ofSeconds(1)), key -> false, false, dailyResetTime, null);
        // A one-level row starts with "[*] " and a two-level one with "[*][*] "; only the chosen
        // table gets the row, and the others have no rows.
        factory.addTable("Source", SOURCE_LIMITS, table.equals("Source") ? "[*] " + row : "");
        factory.addTable("Source/Symbol", List.of("MaxOrderSize", "MaxPositionLong", "MaxPositionShort", "MaxNetPosition"),
                table.equals("Source/Symbol") ? "[*][*] " + row : "");
        // The currency table has no rows; per the refusals tested above, the exposure limits need
        // a currency table.
        factory.addTable("Source/Currency", List.of("MaxPositionLong"), "");
        risk = factory.create(this);
        // onInit runs before onLive.
        risk.onInit();
        risk.onLive();
    }

    /** Sends a new order "[-]quantity[@price][:symbol]" (minus sells; price 10, symbol AAA by default) through the risk check. */
    private RiskOrder place(String spec, TimeInForce timeInForce) {
        String[] parts = spec.split("[@:]");
        String symbol = spec.contains(":") ? parts[parts.length - 1] : "AAA";
        MutableOrderNewRequest request = new MutableOrderNewRequest();
        request.setSourceId(AlphanumericCodec.encode("GW"));
        request.setDestinationId(AlphanumericCodec.encode("SIM"));
        // Ids follow the count of accepted orders, since an order that breaches is never added.
        request.setOrderId("O" + orders.size());
        request.setSymbol(symbol);
        // A symbol not in instruments, such as BBB, is sent as an equity and gets a null
        // instrument.
        request.setInstrumentType(instruments.containsKey(symbol) ? instruments.get(symbol).getInstrumentType() : InstrumentType.EQUITY);
        request.setSide(parts[0].startsWith("-") ? Side.SELL : Side.BUY);
        request.setQuantity(parse(parts[0].replace("-", "")));
        request.setLimitPrice(parse(spec.contains("@") ? parts[1] : "10"));
        request.setOrderType(OrderType.LIMIT);
        request.setTimeInForce(timeInForce);
        RiskOrder order = new RiskOrder();
        order.init(request, now);
        order.setInstrument(instruments.get(symbol));
        // On a breach the veto throws here, so the order is not added to orders.
        risk.onNewOrderRequest(order, request, veto);
        orders.add(order);
        return order;
    }

    private void fill(RiskOrder order, String quantity, String price) {
        MutableOrderTradeReportEvent trade = new MutableOrderTradeReportEvent();
        trade.setTradeQuantity(parse(quantity));
        trade.setTradePrice(parse(price));
        trade.setCommission(parse("1"));
        // Executed quantity and value are set before the trade event, which also moves the order
        // out of the unacknowledged state; every fill carries a commission of 1.
        order.setExecuted(parse(quantity), Decimal64Utils.multiply(parse(quantity), parse(price)));
        order.setState(OrderState.COMPLETELY_FILLED);
        risk.onOrderEvent(order, trade, OrderState.UNACKNOWLEDGED, getTradeHaltHandler());
    }

    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public Timer getTimer() {
        // The due time is never checked: running the list fires every pending job, each with the
        // current value of now.
        return new Timer() {
            @Override
            public <T> lansaren.anvil.util.timer.TimerJob schedule(long time, lansaren.anvil.util.timer.TimerCallback<T> callback, T cookie) {
                Runnable job = () -> callback.onTimer(now, cookie);
                timers.add(job);
                return () -> timers.remove(job);
            }
        };
    }

    @Override
    public EpochClock getClock() {
        // The clock reads now on every call, so moving the field moves time for the risk manager.
        return () -> now;
    }

    @Override
    public RiskObserver getTradeHaltHandler() {
        // Only the limit name is kept, which is what the timeout and reject tests compare.
        return (path, limit, code, message) -> halts.add(limit);
    }

    @Override
    public SecurityMetadataProvider<? extends ExtendedInstrumentInfo> getSecurityMetadataProvider() {
        // Returns null for symbols the test never registered.
        return symbol -> instruments.get(symbol.toString());
    }

    @Override
    public PricingService getPricingService() {
        return this;
    }

    @Override
    public <C> boolean iterateActiveOrders(BiPredicate<RiskOrder, C> visitor, C cookie) {
        // Only active orders are offered, and the walk stops at the first visitor that returns
        // true.
        return orders.stream().anyMatch(order -> order.isActive() && visitor.test(order, cookie));
    }

    @Override
    public SimplePriceInfo getInstrumentPrices(CharSequence symbol) {
        // An unknown symbol gets a new, empty price record that stays in the map.
        return prices.computeIfAbsent(symbol.toString(), SimplePriceInfo::new);
    }

    @Override
    public CurrencyRate getCurrencyRate(long currency) {
        // The rate is read when getCurrencyRate is called, so a change to rates only affects rates
        // obtained after it.
        long rate = parse(rates.get(AlphanumericCodec.decode(currency).toString()));
        return new CurrencyRate() {
            @Override
            public long toMainCurrency(long amount) {
                return Decimal64Utils.multiply(amount, rate);
            }

            @Override
            public long fromMainCurrency(long amount) {
                return Decimal64Utils.divide(amount, rate);
            }
        };
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
    }
}
