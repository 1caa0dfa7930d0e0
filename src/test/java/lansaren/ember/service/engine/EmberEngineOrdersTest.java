/*
 * Builds EmberEngine directly, with a recording gateway GW as the source and a proxy trade
 * connector SIM as the venue. Tests call the engine's request and event methods themselves, acting
 * for both the gateway and the venue. Requests the engine routes to SIM pass through
 * TradeConnectorProxy to a daemon worker and land in `venue`, so tests poll it with a timeout.
 * Events sent to GW go into the parallel lists kinds, events and reasons at the same index, and
 * tests read them right after each engine call without waiting. Each test gets a new engine, made
 * leader in start and closed in stop.
 */
package lansaren.ember.service.engine;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.message.MutableNodeStatusEvent;
import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.util.clock.SystemEpochClock;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.anvil.util.concurrent.buffer.SPSCRingBuffer;
import lansaren.anvil.util.counter.CounterRegistry;
import lansaren.anvil.util.counter.NoOpCounterFactory;
import lansaren.ember.message.service.MutableServiceKillSwitchRequest;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.smd.MutableEquityUpdate;
import lansaren.ember.message.trade.MutableOrderCancelEvent;
import lansaren.ember.message.trade.MassCancelType;
import lansaren.ember.message.trade.MutableOrderCancelRequest;
import lansaren.ember.message.trade.MutableOrderListRequest;
import lansaren.ember.message.trade.MutableOrderMassCancelRequest;
import lansaren.ember.message.trade.MutableOrderMassStatusRequest;
import lansaren.ember.message.trade.MutableOrderNewEvent;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderPendingNewEvent;
import lansaren.ember.message.trade.MutableOrderReplaceEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.message.trade.MutableOrderRestateEvent;
import lansaren.ember.message.trade.MutableOrderStatusEvent;
import lansaren.ember.message.trade.MutableOrderStatusRequest;
import lansaren.ember.message.trade.MutableOrderTradeCancelEvent;
import lansaren.ember.message.trade.MutableOrderTradeCorrectEvent;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.MutableSessionStatusEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderStatus;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.SessionStatus;
import lansaren.ember.message.trade.Side;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.ember.message.trade.TradeApiMessage;
import lansaren.ember.message.trade.oms.MutableOrderDiscardRequest;
import lansaren.ember.service.connector.TradeConnector;
import lansaren.ember.service.connector.TradeConnectorProxy;
import lansaren.ember.service.engine.router.DestinationOrderRouter;
import lansaren.ember.service.gateway.trade.TradeGateway;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;
import lansaren.ember.service.oms.risk.EmptyRiskManagerFactory;
import lansaren.ember.service.smd.MockInstrumentSnapshot;
import lansaren.util.collections.generated.ObjectArrayList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The engine as the launcher builds it, with a recording gateway as source and a queued test venue as destination. */
class EmberEngineOrdersTest {

    /**
     * GW is the source of every request and the destination of every venue event; SIM is the
     * venue.
     */
    private static final long GW = AlphanumericCodec.encode("GW");
    private static final long SIM = AlphanumericCodec.encode("SIM");

    /** Copies of what the venue got, taken on the venue's worker thread. */
    private final BlockingQueue<TradeApiMessage> venue = new LinkedBlockingQueue<>();
    /** Copies of the events the gateway got, with the kind of event as the method name. */
    private final List<String> kinds = new ArrayList<>();
    /**
     * Each entry is the gateway event copied into a status event; reasons holds the reject text at
     * the same index, or null.
     */
    private final List<MutableOrderStatusEvent> events = new ArrayList<>();
    private final List<String> reasons = new ArrayList<>();

    /**
     * Handed to the engine and read by counter name in the tests on the kill switch and on
     * counters.
     */
    private final CounterRegistry counters = new CounterRegistry();
    private EmberEngine engine;

    @BeforeEach
    void start() {
        // AAPL in USD is the only instrument the engine knows; routed orders get their currency
        // from it (checked at the first test).
        MutableEquityUpdate aapl = new MutableEquityUpdate();
        aapl.setSymbol("AAPL");
        aapl.setInstrumentType(InstrumentType.EQUITY);
        aapl.setCurrency(AlphanumericCodec.encode("USD"));
        engine = new EmberEngine(null, null, null, new EmptyRiskManagerFactory(), null, counters,
                SystemEpochClock.INSTANCE, EngineOrderRequestValidator.makeWithDefault(), new OrdersCacheSettings(),
                EmberEngineSettings.makeWithDefault(), DestinationOrderRouter.INSTANCE, new MockInstrumentSnapshot(List.of(aapl)));

        // Only these four request types are queued; other calls to the connector are dropped.
        TradeConnector connector = service(TradeConnector.class, SIM, (method, message) -> {
            if (message instanceof OrderNewRequest) venue.add(new MutableOrderNewRequest((OrderNewRequest) message));
            if (message instanceof OrderReplaceRequest) venue.add(new MutableOrderReplaceRequest((OrderReplaceRequest) message));
            if (message instanceof OrderCancelRequest) venue.add(new MutableOrderCancelRequest((OrderCancelRequest) message));
            if (message instanceof OrderStatusRequest) venue.add(new MutableOrderStatusRequest((OrderStatusRequest) message));
        });
        // 1 << 16 = 65536 is the ring buffer's capacity. The worker thread is a daemon, so a
        // worker left running doesn't keep the JVM alive, and it spins with onSpinWait while idle.
        engine.addTradeConnector(new TradeConnectorProxy(connector, new SPSCRingBuffer(1 << 16), r -> daemon(r),
                workCount -> Thread.onSpinWait(), NoOpCounterFactory.INSTANCE, false));
        // Only order events are recorded; session status and anything else the gateway gets is
        // ignored.
        engine.addTradeGateway(service(TradeGateway.class, GW, (method, message) -> {
            if (!(message instanceof OrderEvent))
                return;
            // Status events use their own copyFrom so that fields like isOrderUnknown and
            // isLastReport, read in the status test, are kept.
            MutableOrderStatusEvent copy = new MutableOrderStatusEvent();
            if (message instanceof OrderStatusEvent)
                copy.copyFrom((OrderStatusEvent) message);
            else
                copy.copyFrom((OrderEvent) message);
            kinds.add(method);
            events.add(copy);
            // A cancel reject records its code and reason, e.g. "11 Unknown order id"; events that
            // aren't rejects record null.
            reasons.add(message instanceof OrderRejectEvent ? ((OrderRejectEvent) message).getReason().toString() :
                        message instanceof OrderCancelRejectEvent ? ((OrderCancelRejectEvent) message).getLansarenRejectCode() + " " + ((OrderCancelRejectEvent) message).getReason() : null);
        }));

        // The engine is opened first and then told it is leader; the Role counter reads LEADER
        // afterwards.
        engine.open();
        MutableNodeStatusEvent leader = new MutableNodeStatusEvent();
        leader.setNodeStatus(NodeStatus.LEADER);
        engine.onNodeStatusEvent(leader);
    }

    @AfterEach
    void stop() {
        engine.close();
    }

    @Test
    void newOrderIsRoutedAndItsEventsReachTheSourceWithStateAndTotals() throws Exception {
        // The routed copy must keep the order id, go to SIM and carry USD taken from the
        // instrument.
        engine.onNewOrderRequest(newOrder("1", 100));
        MutableOrderNewRequest routed = (MutableOrderNewRequest) venue.poll(5, TimeUnit.SECONDS);
        assertEquals("1", routed.getOrderId().toString());
        assertEquals(SIM, routed.getDestinationId());
        assertEquals(AlphanumericCodec.encode("USD"), routed.getCurrency());

        engine.onOrderPendingNewEvent(event(new MutableOrderPendingNewEvent(), "1"));
        engine.onOrderNewEvent(event(new MutableOrderNewEvent(), "1"));
        // 40 @ 10 makes cumulative 40 and remaining 100 − 40 = 60, so the order becomes
        // PARTIALLY_FILLED.
        MutableOrderTradeReportEvent fill = event(new MutableOrderTradeReportEvent(), "1");
        fill.setTradeQuantity(Decimal64Utils.fromLong(40));
        fill.setTradePrice(Decimal64Utils.fromLong(10));
        engine.onOrderTradeReportEvent(fill);
        MutableOrderTradeReportEvent rest = event(new MutableOrderTradeReportEvent(), "1"); // venue gives only cumulative totals
        // From cumulative 100 and average 10.6, the engine must reach remaining 0 and
        // COMPLETELY_FILLED; the implied price of the last 60 is (1060 − 400) / 60 = 11.
        rest.setCumulativeQuantity(Decimal64Utils.fromLong(100));
        rest.setAveragePrice(Decimal64Utils.fromDouble(10.6));
        engine.onOrderTradeReportEvent(rest);

        assertEquals(List.of("onOrderPendingNewEvent", "onOrderNewEvent", "onOrderTradeReportEvent", "onOrderTradeReportEvent"), kinds);
        assertEvent(0, OrderStatus.PENDING_NEW, 0, 100);
        assertEvent(1, OrderStatus.NEW, 0, 100);
        assertEvent(2, OrderStatus.PARTIALLY_FILLED, 40, 60);
        assertEvent(3, OrderStatus.COMPLETELY_FILLED, 100, 0);
        assertTrue(Decimal64Utils.isEqual(Decimal64Utils.fromDouble(10.6), events.get(3).getAveragePrice()));

        // The status is answered from the engine's own state, with the last totals and the
        // external id "SIM-1" set by event.
        engine.onOrderStatusRequest(statusRequest("1"));
        assertEquals("onOrderStatusEvent", kinds.get(4));
        assertEvent(4, OrderStatus.COMPLETELY_FILLED, 100, 0);
        assertEquals("SIM-1", String.valueOf(events.get(4).getExternalOrderId()));
    }

    @Test
    void openOrderIsReplacedThenCancelled() throws Exception {
        // openOrder records two events (indices 0 and 1), so the replace event is at index 2.
        openOrder("2");

        // The replace sets neither symbol nor destination; the routed copy takes symbol AAPL and
        // the original id from order 2.
        MutableOrderReplaceRequest replace = new MutableOrderReplaceRequest();
        replace.setSourceId(GW);
        replace.setOrderId("2a");
        replace.setOriginalOrderId("2");
        replace.setOrderType(OrderType.LIMIT);
        replace.setQuantity(Decimal64Utils.fromLong(50));
        replace.setLimitPrice(Decimal64Utils.fromLong(9));
        engine.onReplaceOrderRequest(replace);
        MutableOrderReplaceRequest routed = (MutableOrderReplaceRequest) venue.poll(5, TimeUnit.SECONDS);
        assertEquals("2", routed.getOriginalOrderId().toString());
        assertEquals("AAPL", routed.getSymbol().toString());
        engine.onOrderReplaceEvent(event(new MutableOrderReplaceEvent(), "2a"));
        assertEquals("onOrderReplaceEvent", kinds.get(2));
        // The replacement is for 50 with nothing executed, so 50 remains.
        assertEvent(2, OrderStatus.NEW, 0, 50);

        // The cancel names the replacement id 2a, not the original 2.
        MutableOrderCancelRequest cancel = new MutableOrderCancelRequest();
        cancel.setSourceId(GW);
        cancel.setOrderId("2a");
        cancel.setRequestId("c");
        engine.onCancelOrderRequest(cancel);
        assertEquals("2a", ((MutableOrderCancelRequest) venue.poll(5, TimeUnit.SECONDS)).getOrderId().toString());
        engine.onOrderCancelEvent(event(new MutableOrderCancelEvent(), "2a"));
        assertEquals("onOrderCancelEvent", kinds.get(3));
        assertEvent(3, OrderStatus.CANCELED, 0, 0);
    }

    @Test
    void duplicateOrderIdAndCancelOfUnknownOrderAreRejected() throws Exception {
        openOrder("3");
        // A second new order with id 3 is rejected at index 2 and isn't routed.
        engine.onNewOrderRequest(newOrder("3", 10));
        assertEquals("onOrderRejectEvent", kinds.get(2));
        assertEquals("Duplicate order id", reasons.get(2));

        // A cancel for an id the engine doesn't know gives a cancel reject with code 11 and status
        // REJECTED.
        MutableOrderCancelRequest cancel = new MutableOrderCancelRequest();
        cancel.setSourceId(GW);
        cancel.setOrderId("nope");
        engine.onCancelOrderRequest(cancel);
        assertEquals("onOrderCancelRejectEvent", kinds.get(3));
        assertEquals(OrderStatus.REJECTED, events.get(3).getOrderStatus());
        assertEquals("11 Unknown order id", reasons.get(3));
        // The 100 ms poll shows that neither the duplicate nor the unknown cancel reached the
        // venue.
        assertNull(venue.poll(100, TimeUnit.MILLISECONDS));
    }

    @Test
    void orderWithoutQuantityIsRejected() throws Exception {
        MutableOrderNewRequest request = newOrder("4", 1);
        // With no quantity the order is rejected before routing, and the reject is the only event
        // recorded.
        request.setQuantity(Decimal64Utils.NULL);
        engine.onNewOrderRequest(request);

        assertEquals(List.of("onOrderRejectEvent"), kinds);
        assertEquals("4", events.get(0).getOrderId().toString());
        assertEquals(OrderStatus.REJECTED, events.get(0).getOrderStatus());
        assertEquals("Quantity must be positive", reasons.get(0));
        assertNull(venue.poll(100, TimeUnit.MILLISECONDS));
    }

    @Test
    void orderStatusAndMassStatusAreAnswered() throws Exception {
        openOrder("5");
        openOrder("6");

        // Indices 0–3 belong to orders 5 and 6; the status for unknown order 7 comes back at index
        // 4, marked unknown and REJECTED.
        engine.onOrderStatusRequest(statusRequest("7"));
        assertTrue(events.get(4).isOrderUnknown());
        assertEquals(OrderStatus.REJECTED, events.get(4).getOrderStatus());

        MutableOrderMassStatusRequest mass = new MutableOrderMassStatusRequest();
        mass.setSourceId(GW);
        // The mass status sends one status per open order of GW, in order 5 then 6, and only the
        // last is flagged lastReport: 4 + 1 + 2 = 7 events.
        engine.onMassOrderStatusRequest(mass);
        assertEquals(7, events.size());
        assertEquals("5", events.get(5).getOrderId().toString());
        assertEquals("6", events.get(6).getOrderId().toString());
        assertEquals(OrderStatus.NEW, events.get(6).getOrderStatus());
        assertEquals("SIM-6", String.valueOf(events.get(6).getExternalOrderId()));
        assertTrue(!events.get(5).isLastReport() && events.get(6).isLastReport());
    }

    @Test
    void massCancelDiscardAndOrderListReachTheirOrders() throws Exception {
        openOrder("m1");
        openOrder("m2");
        MutableOrderMassCancelRequest mass = new MutableOrderMassCancelRequest();
        mass.setSourceId(GW);
        mass.setCancelType(MassCancelType.SOURCE);
        // A SOURCE mass cancel routes one cancel per open order of GW, m1 before m2.
        engine.onMassCancelOrderRequest(mass);
        assertEquals("m1", ((MutableOrderCancelRequest) venue.poll(5, TimeUnit.SECONDS)).getOrderId().toString());
        assertEquals("m2", ((MutableOrderCancelRequest) venue.poll(5, TimeUnit.SECONDS)).getOrderId().toString());

        MutableOrderDiscardRequest discard = new MutableOrderDiscardRequest();
        discard.setSourceId(GW);
        discard.setDestinationId(SIM);
        discard.setOrderId("m1");
        // The discard produces a cancel event for m1 at index 4, CANCELED with nothing left.
        engine.onDiscardOrderRequest(discard);
        assertEquals("onOrderCancelEvent", kinds.get(4));
        assertEvent(4, OrderStatus.CANCELED, 0, 0);

        // A list whose orders all go to SIM routes each order in list order.
        engine.onOrderListRequest(list(newOrder("l1", 10), newOrder("l2", 20)));
        assertEquals("l1", ((MutableOrderNewRequest) venue.poll(5, TimeUnit.SECONDS)).getOrderId().toString());
        assertEquals("l2", ((MutableOrderNewRequest) venue.poll(5, TimeUnit.SECONDS)).getOrderId().toString());

        MutableOrderNewRequest elsewhere = newOrder("l4", 10);
        elsewhere.setDestinationId(AlphanumericCodec.encode("OTHER"));
        // l4 goes to OTHER while the list goes to SIM, so both orders are rejected: l3 with the
        // list reason at index 5, l4 with the destination reason at index 6.
        engine.onOrderListRequest(list(newOrder("l3", 10), elsewhere));
        assertEquals(List.of("onOrderRejectEvent", "onOrderRejectEvent"), kinds.subList(5, 7));
        assertEquals(List.of("Another order of the list is rejected", "List orders go to different destinations"), reasons.subList(5, 7));
        MutableOrderNewRequest lost = newOrder("l5", 10);
        lost.setDestinationId(AlphanumericCodec.encode("NOWHERE"));
        MutableOrderListRequest nowhere = list(lost);
        // The list and its only order both name NOWHERE, so the reject is for the unknown
        // destination itself (index 7).
        nowhere.setDestinationId(lost.getDestinationId());
        engine.onOrderListRequest(nowhere);
        assertEquals("Unknown destination", reasons.get(7));
        // None of the rejected lists' orders reached the venue.
        assertNull(venue.poll(100, TimeUnit.MILLISECONDS));
    }

    @Test
    void tradeCorrectAndCancelAdjustTheTotalsAndRestateSetsThem() throws Exception {
        openOrder("t1");
        MutableOrderTradeReportEvent fill = event(new MutableOrderTradeReportEvent(), "t1");
        fill.setTradeQuantity(Decimal64Utils.fromLong(40));
        fill.setTradePrice(Decimal64Utils.fromLong(10));
        // The 40 @ 10 fill is index 2; the correct, cancel and restate events follow at indices
        // 3–5.
        engine.onOrderTradeReportEvent(fill);

        // The correction sets totals to 30 @ 11, so index 3 is PARTIALLY_FILLED with 30 executed
        // and 70 left, average 11.
        MutableOrderTradeCorrectEvent correct = totals(event(new MutableOrderTradeCorrectEvent(), "t1"), 30, 11);
        engine.onOrderTradeCorrectEvent(correct);
        MutableOrderTradeCancelEvent cancel = event(new MutableOrderTradeCancelEvent(), "t1");
        cancel.setTradeQuantity(Decimal64Utils.fromLong(30));
        cancel.setTradePrice(Decimal64Utils.fromLong(11));
        // Cancelling the 30 @ 11 trade brings the executed total back to 0, so index 4 is NEW with
        // all 100 left.
        engine.onOrderTradeCancelEvent(cancel);
        // The restate sets totals to 50 @ 9, giving 50 executed and 50 left at index 5.
        engine.onOrderRestateEvent(totals(event(new MutableOrderRestateEvent(), "t1"), 50, 9));

        assertEquals(List.of("onOrderTradeCorrectEvent", "onOrderTradeCancelEvent", "onOrderRestateEvent"), kinds.subList(3, 6));
        assertEvent(3, OrderStatus.PARTIALLY_FILLED, 30, 70);
        assertTrue(Decimal64Utils.isEqual(Decimal64Utils.fromLong(11), events.get(3).getAveragePrice()), events.get(3).toString());
        assertEvent(4, OrderStatus.NEW, 0, 100);
        assertEvent(5, OrderStatus.PARTIALLY_FILLED, 50, 50);
    }

    @Test
    void venueStatusEventsAreTurnedIntoNormalEvents() throws Exception {
        engine.onNewOrderRequest(newOrder("s1", 100));
        // Drains the routed request; no pending-new event is sent, so the first recorded event is
        // NEW at index 0.
        venue.poll(5, TimeUnit.SECONDS);
        MutableOrderStatusEvent status = event(new MutableOrderStatusEvent(), "s1");
        status.setOrderStatus(OrderStatus.NEW);
        engine.onOrderStatusEvent(status);
        status = totals(event(new MutableOrderStatusEvent(), "s1"), 30, 10);
        status.setOrderStatus(OrderStatus.PARTIALLY_FILLED);
        // A PARTIALLY_FILLED status with cumulative 30 becomes a trade report: 30 executed, 70
        // left.
        engine.onOrderStatusEvent(status);
        status = totals(event(new MutableOrderStatusEvent(), "s1"), 30, 10);
        status.setOrderStatus(OrderStatus.CANCELED);
        // A CANCELED status keeps the 30 executed and leaves nothing remaining.
        engine.onOrderStatusEvent(status);

        assertEquals(List.of("onOrderNewEvent", "onOrderTradeReportEvent", "onOrderCancelEvent"), kinds);
        assertEvent(0, OrderStatus.NEW, 0, 100);
        assertEvent(1, OrderStatus.PARTIALLY_FILLED, 30, 70);
        assertEvent(2, OrderStatus.CANCELED, 30, 0);
    }

    @Test
    void killedConnectorRefusesOrdersAndReconnectedOneIsAskedForStatus() throws Exception {
        openOrder("k1");
        MutableSessionStatusEvent connected = new MutableSessionStatusEvent();
        connected.setSourceId(SIM);
        connected.setStatus(SessionStatus.CONNECTED);
        // A CONNECTED status from SIM makes the engine ask the venue for the status of the open
        // order k1.
        engine.onSessionStatusEvent(connected);
        assertEquals("k1", ((MutableOrderStatusRequest) venue.poll(5, TimeUnit.SECONDS)).getOrderId().toString());

        MutableServiceKillSwitchRequest kill = new MutableServiceKillSwitchRequest();
        kill.setDestinationId(SIM);
        // Without setEnable(true) the request disables SIM; k2 is rejected at index 2 and the
        // Enabled counter drops to 0.
        engine.onServiceKillSwitchRequest(kill);
        engine.onNewOrderRequest(newOrder("k2", 10));
        assertEquals("Destination service is disabled", reasons.get(2));
        assertEquals(0, counters.get("TradeConnector.SIM.Enabled").getVolatile());
        kill.setEnable(true);
        // Re-enabling lets k3 through to the venue; k3 produces no gateway event, so the next
        // reject is at index 3.
        engine.onServiceKillSwitchRequest(kill);
        engine.onNewOrderRequest(newOrder("k3", 10));
        assertEquals("k3", ((MutableOrderNewRequest) venue.poll(5, TimeUnit.SECONDS)).getOrderId().toString());

        connected.setStatus(SessionStatus.DISCONNECTED);
        // Once SIM reports DISCONNECTED, new orders for it are rejected.
        engine.onSessionStatusEvent(connected);
        engine.onNewOrderRequest(newOrder("k4", 10));
        assertEquals("Connector is disconnected", reasons.get(3));
    }

    @Test
    void countersFollowOrdersRejectsAndRole() throws Exception {
        assertEquals(EmberEngineRoleCounter.LEADER, counters.get("Role").getVolatile());
        openOrder("c1");
        openOrder("c2");
        // c1 repeats an open order's id and c3 has no quantity, so both are rejected.
        engine.onNewOrderRequest(newOrder("c1", 10));
        MutableOrderNewRequest empty = newOrder("c3", 1);
        empty.setQuantity(Decimal64Utils.NULL);
        engine.onNewOrderRequest(empty);
        engine.onOrderCancelEvent(event(new MutableOrderCancelEvent(), "c2"));

        // TotalOrders counts only c1 and c2, and ActiveOrders drops to 1 once c2 is cancelled.
        assertEquals(2, counters.get("TotalOrders").getVolatile());
        assertEquals(1, counters.get("ActiveOrders").getVolatile());
        assertEquals(1, counters.get("Rejects").getVolatile());
    }

    /**
     * Routes the order, drains the routed copy from venue so later polls see only later requests,
     * then records PENDING_NEW and NEW, two entries per call.
     */
    private void openOrder(String orderId) throws Exception {
        engine.onNewOrderRequest(newOrder(orderId, 100));
        venue.poll(5, TimeUnit.SECONDS);
        engine.onOrderPendingNewEvent(event(new MutableOrderPendingNewEvent(), orderId));
        engine.onOrderNewEvent(event(new MutableOrderNewEvent(), orderId));
    }

    /**
     * Every event must be addressed to GW; quantities are compared with Decimal64 equality.
     */
    private void assertEvent(int index, OrderStatus status, long executed, long remaining) {
        MutableOrderStatusEvent event = events.get(index);
        assertEquals(GW, event.getDestinationId());
        assertEquals(status, event.getOrderStatus());
        assertTrue(Decimal64Utils.isEqual(Decimal64Utils.fromLong(executed), event.getCumulativeQuantity()), event.toString());
        assertTrue(Decimal64Utils.isEqual(Decimal64Utils.fromLong(remaining), event.getRemainingQuantity()), event.toString());
    }

    /**
     * A DAY limit buy of AAPL at 10 from GW to SIM; tests change fields afterwards where they need
     * to.
     */
    private static MutableOrderNewRequest newOrder(String orderId, long quantity) {
        MutableOrderNewRequest request = new MutableOrderNewRequest();
        request.setSourceId(GW);
        request.setDestinationId(SIM);
        request.setOrderId(orderId);
        request.setSymbol("AAPL");
        request.setSide(Side.BUY);
        request.setOrderType(OrderType.LIMIT);
        request.setTimeInForce(TimeInForce.DAY);
        request.setQuantity(Decimal64Utils.fromLong(quantity));
        request.setLimitPrice(Decimal64Utils.fromLong(10));
        return request;
    }

    /**
     * The list itself goes from GW to SIM; a caller may set another destination on the list or on
     * one of its orders.
     */
    private static MutableOrderListRequest list(MutableOrderNewRequest... orders) {
        MutableOrderListRequest list = new MutableOrderListRequest();
        list.setSourceId(GW);
        list.setDestinationId(SIM);
        list.setOrders(new ObjectArrayList<>());
        list.getOrders().addAll(List.of(orders));
        return list;
    }

    /** The venue's cumulative quantity and average price. */
    private static <E extends lansaren.ember.message.trade.MutableOrderEvent> E totals(E event, long quantity, long averagePrice) {
        event.setCumulativeQuantity(Decimal64Utils.fromLong(quantity));
        event.setAveragePrice(Decimal64Utils.fromLong(averagePrice));
        return event;
    }

    private static MutableOrderStatusRequest statusRequest(String orderId) {
        MutableOrderStatusRequest request = new MutableOrderStatusRequest();
        request.setSourceId(GW);
        request.setOrderId(orderId);
        return request;
    }

    /** An event of the venue about an order of the gateway. */
    private static <E extends lansaren.ember.message.trade.MutableOrderEvent> E event(E event, String orderId) {
        event.setSourceId(SIM);
        event.setDestinationId(GW);
        event.setOrderId(orderId);
        // The external id is "SIM-" + the order id, e.g. "SIM-1", which the status answers must
        // carry.
        event.setExternalOrderId("SIM-" + orderId);
        event.setTimestamp(System.currentTimeMillis());
        return event;
    }

    /** A service that hands each call with one argument to the callback. */
    private static <T> T service(Class<T> type, long id, java.util.function.BiConsumer<String, Object> callback) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Id, name and the Object methods are answered here, so the engine can identify the
            // service. Each other call with exactly one argument goes to the callback, and boolean
            // methods return false.
            switch (method.getName()) {
                case "getId": return id;
                case "getName": return AlphanumericCodec.decode(id);
                case "hashCode": return System.identityHashCode(proxy);
                // Equality is identity, to match the identity hash code.
                case "equals": return proxy == args[0];
                case "toString": return AlphanumericCodec.decode(id);
                default:
                    if (args != null && args.length == 1)
                        callback.accept(method.getName(), args[0]);
                    return method.getReturnType() == boolean.class ? false : null;
            }
        }));
    }

    private static Thread daemon(Runnable runnable) {
        // A daemon thread named SIM, so the connector's worker doesn't keep the JVM running.
        Thread thread = new Thread(runnable, "SIM");
        thread.setDaemon(true);
        return thread;
    }
}
