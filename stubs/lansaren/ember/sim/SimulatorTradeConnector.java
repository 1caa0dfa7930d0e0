// Stand-in for a trading venue (outside code the engine hosts as a trade connector): a simulator without a market that fills IOC limit orders at their limit price.
package lansaren.ember.sim;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.message.MutableShutdownResponse;
import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.service.ServiceWorkerAware;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.message.trade.MutableOrderCancelEvent;
import lansaren.ember.message.trade.MutableOrderCancelRejectEvent;
import lansaren.ember.message.trade.MutableOrderCancelRequest;
import lansaren.ember.message.trade.MutableOrderEvent;
import lansaren.ember.message.trade.MutableOrderNewEvent;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderPendingNewEvent;
import lansaren.ember.message.trade.MutableOrderRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.message.trade.MutableOrderStatusEvent;
import lansaren.ember.message.trade.MutableOrderStatusRequest;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.MutableSessionStatusEvent;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderEntryRequest;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderPendingCancelEvent;
import lansaren.ember.message.trade.OrderPendingNewEvent;
import lansaren.ember.message.trade.OrderPendingReplaceEvent;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderReplaceEvent;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.message.trade.OrderStatus;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.SessionStatus;
import lansaren.ember.message.trade.Side;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.ember.service.EmberServiceProxy;
import lansaren.ember.service.connector.TradeConnector;
import lansaren.ember.service.connector.TradeConnectorControllable;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Acknowledges new limit orders (pending new, new), fills IMMEDIATE_OR_CANCEL and FILL_OR_KILL ones in full at their
 * limit price, keeps the others open until cancelled or replaced, rejects every other order type (there is no market)
 * and answers status requests from the orders it holds. It sees every request the engine routes to it, also those the
 * engine replays from its journal, but sends events only while the node is the leader. As leader it answers a request
 * answerDelay ms after taking it, and takes no more while maxRequestsInFlight requests wait for their answer (0: no
 * limit): the engine's requests then stay in the connector's queue (TradeConnectorControllable).
 */
public class SimulatorTradeConnector implements TradeConnector, TradeConnectorControllable, ServiceWorkerAware {

    private static final Log LOG = LogFactory.getLog(SimulatorTradeConnector.class);

    private final long id;
    private final String name;
    private final EmberServiceProxy ember;
    private final Map<String, SimOrder> orders = new HashMap<>();

    private final MutableOrderPendingNewEvent pendingNewEvent = new MutableOrderPendingNewEvent();
    private final MutableOrderNewEvent newEvent = new MutableOrderNewEvent();
    private final MutableOrderRejectEvent rejectEvent = new MutableOrderRejectEvent();
    private final MutableOrderTradeReportEvent tradeEvent = new MutableOrderTradeReportEvent();
    private final MutableOrderCancelEvent cancelEvent = new MutableOrderCancelEvent();
    private final MutableOrderCancelRejectEvent cancelRejectEvent = new MutableOrderCancelRejectEvent();
    private final MutableOrderReplaceEvent replaceEvent = new MutableOrderReplaceEvent();
    private final MutableOrderReplaceRejectEvent replaceRejectEvent = new MutableOrderReplaceRejectEvent();
    private final MutableOrderStatusEvent statusEvent = new MutableOrderStatusEvent();
    private final ArrayDeque<Answer> inFlight = new ArrayDeque<>();

    private int maxRequestsInFlight;
    private long answerDelay;
    private boolean leader;
    private long orderCount;
    private long eventCount = System.currentTimeMillis() * 1000;

    public SimulatorTradeConnector(String name, EmberServiceProxy ember) {
        this.id = AlphanumericCodec.encode(name);
        this.name = name;
        this.ember = ember;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void open() {
        LOG.info("Simulator %s opened").with(name);
    }

    @Override
    public void close() {
        LOG.info("Simulator %s closed holding %s orders").with(name).with(orders.size());
    }

    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        boolean wasLeader = leader;
        leader = event.getNodeStatus() == NodeStatus.LEADER;
        if (leader && !wasLeader) {
            LOG.info("Simulator %s: session CONNECTED, holding %s orders").with(name).with(orders.size());
            MutableSessionStatusEvent status = new MutableSessionStatusEvent();
            status.setSourceId(id);
            status.setStatus(SessionStatus.CONNECTED);
            status.setTimestamp(System.currentTimeMillis());
            ember.onSessionStatusEvent(status);
        }
    }

    @Override
    public void onShutdownRequest(ShutdownRequest request) {
        LOG.info("Simulator %s: shutdown requested").with(name);
        MutableShutdownResponse response = new MutableShutdownResponse();
        response.setServiceId(id);
        ember.onShutdownResponse(response);
    }

    public void setMaxRequestsInFlight(int maxRequestsInFlight) {
        this.maxRequestsInFlight = maxRequestsInFlight;
    }

    public void setAnswerDelay(long answerDelay) {
        this.answerDelay = answerDelay;
    }

    @Override
    public boolean canTakeOrderNewRequest(OrderNewRequest request) {
        return canTake();
    }

    @Override
    public boolean canTakeOrderCancelRequest(OrderCancelRequest request) {
        return canTake();
    }

    @Override
    public boolean canTakeOrderReplaceRequest(OrderReplaceRequest request) {
        return canTake();
    }

    @Override
    public boolean canTakeOrderStatusRequest(OrderStatusRequest request) {
        return canTake();
    }

    private boolean canTake() {
        return maxRequestsInFlight <= 0 || inFlight.size() < maxRequestsInFlight;
    }

    @Override
    public void onNewOrderRequest(OrderNewRequest request) {
        MutableOrderNewRequest copy = new MutableOrderNewRequest(request);
        take(() -> answer(copy));
    }

    @Override
    public void onCancelOrderRequest(OrderCancelRequest request) {
        MutableOrderCancelRequest copy = new MutableOrderCancelRequest(request);
        take(() -> answer(copy));
    }

    @Override
    public void onReplaceOrderRequest(OrderReplaceRequest request) {
        MutableOrderReplaceRequest copy = new MutableOrderReplaceRequest(request);
        take(() -> answer(copy));
    }

    @Override
    public void onOrderStatusRequest(OrderStatusRequest request) {
        MutableOrderStatusRequest copy = new MutableOrderStatusRequest(request);
        take(() -> answer(copy));
    }

    /** A replayed request is answered at once (no events go out); as leader, after answerDelay. */
    private void take(Runnable answer) {
        if (leader)
            inFlight.add(new Answer(System.currentTimeMillis() + answerDelay, answer));
        else
            answer.run();
    }

    /** Answers the requests whose time has come, in the order they were taken. */
    @Override
    public int doFirst(int workDone) {
        int work = 0;
        for (long now = System.currentTimeMillis(); !inFlight.isEmpty() && inFlight.peek().due <= now; work++)
            inFlight.poll().answer.run();
        return work;
    }

    private record Answer(long due, Runnable answer) {
    }

    private void answer(OrderNewRequest request) {
        SimOrder order = new SimOrder(request.getSourceId(), request.getOrderId().toString(), name + '-' + (++orderCount));
        order.update(request);
        orders.put(order.key(), order);
        if (request.getOrderType() != OrderType.LIMIT) {
            order.status = OrderStatus.REJECTED;
            if (leader) {
                set(rejectEvent, order);
                rejectEvent.setReason("Simulator has no market: only limit orders are accepted");
                ember.onOrderRejectEvent(rejectEvent);
            }
            return;
        }
        order.status = OrderStatus.PENDING_NEW;
        if (leader)
            ember.onOrderPendingNewEvent(set(pendingNewEvent, order));
        order.status = OrderStatus.NEW;
        if (leader)
            ember.onOrderNewEvent(set(newEvent, order));
        fillIfImmediate(order);
    }

    private void answer(OrderCancelRequest request) {
        SimOrder order = orders.get(key(request.getSourceId(), request.getOrderId()));
        if (order == null || !order.isOpen()) {
            if (leader) {
                cancelRejectEvent.reuse();
                address(cancelRejectEvent, request.getSourceId(), request.getOrderId(), order);
                cancelRejectEvent.setRequestId(request.getRequestId());
                cancelRejectEvent.setReason(order == null ? "Unknown order" : "Order is not open");
                ember.onOrderCancelRejectEvent(cancelRejectEvent);
            }
            return;
        }
        order.status = OrderStatus.CANCELED;
        if (leader) {
            set(cancelEvent, order).setRequestId(request.getRequestId());
            ember.onOrderCancelEvent(cancelEvent);
        }
    }

    private void answer(OrderReplaceRequest request) {
        SimOrder order = orders.get(key(request.getSourceId(), request.getOriginalOrderId()));
        if (order == null || !order.isOpen() || request.getOrderType() != OrderType.LIMIT) {
            if (leader) {
                replaceRejectEvent.reuse();
                address(replaceRejectEvent, request.getSourceId(), request.getOrderId(), order);
                replaceRejectEvent.setOriginalOrderId(request.getOriginalOrderId());
                replaceRejectEvent.setReason(order == null ? "Unknown order" : order.isOpen() ? "Only limit orders are accepted" : "Order is not open");
                ember.onOrderReplaceRejectEvent(replaceRejectEvent);
            }
            return;
        }
        orders.remove(order.key());
        String originalOrderId = order.orderId;
        order.orderId = request.getOrderId().toString();
        order.update(request);
        orders.put(order.key(), order);
        if (leader) {
            set(replaceEvent, order);
            replaceEvent.setOriginalOrderId(originalOrderId);
            ember.onOrderReplaceEvent(replaceEvent);
        }
        fillIfImmediate(order);
    }

    private void answer(OrderStatusRequest request) {
        if (!leader)
            return;
        SimOrder order = orders.get(key(request.getSourceId(), request.getOrderId()));
        if (order != null) {
            set(statusEvent, order);
        } else {
            statusEvent.reuse();
            address(statusEvent, request.getSourceId(), request.getOrderId(), null);
            statusEvent.setOrderUnknown(true);
        }
        statusEvent.setLastReport(true);
        LOG.info("Simulator %s: status of %s is %s").with(name).with(request.getOrderId()).with(statusEvent.getOrderStatus());
        ember.onOrderStatusEvent(statusEvent);
    }

    private void fillIfImmediate(SimOrder order) {
        if (order.timeInForce != TimeInForce.IMMEDIATE_OR_CANCEL && order.timeInForce != TimeInForce.FILL_OR_KILL)
            return;
        order.cumulativeQuantity = order.quantity;
        order.averagePrice = order.limitPrice;
        order.status = OrderStatus.COMPLETELY_FILLED;
        if (leader) {
            set(tradeEvent, order);
            tradeEvent.setTradeQuantity(order.quantity);
            tradeEvent.setTradePrice(order.limitPrice);
            ember.onOrderTradeReportEvent(tradeEvent);
        }
    }

    private <E extends MutableOrderEvent> E set(E event, SimOrder order) {
        event.reuse();
        address(event, order.sourceId, order.orderId, order);
        event.setOrderStatus(order.status);
        event.setSymbol(order.symbol);
        event.setSide(order.side);
        event.setOrderType(order.orderType);
        event.setTimeInForce(order.timeInForce);
        event.setQuantity(order.quantity);
        event.setLimitPrice(order.limitPrice);
        event.setCumulativeQuantity(order.cumulativeQuantity);
        event.setRemainingQuantity(order.isOpen() ? Decimal64Utils.subtract(order.quantity, order.cumulativeQuantity) : Decimal64Utils.ZERO);
        event.setAveragePrice(order.averagePrice);
        return event;
    }

    /** Events go from this venue back to the service that sent the order. */
    private void address(MutableOrderEvent event, long orderSourceId, CharSequence orderId, SimOrder order) {
        event.setSourceId(id);
        event.setDestinationId(orderSourceId);
        event.setOrderId(orderId);
        event.setEventId(Long.toString(++eventCount));
        event.setTimestamp(System.currentTimeMillis());
        if (order != null)
            event.setExternalOrderId(order.externalOrderId);
    }

    private static String key(long sourceId, CharSequence orderId) {
        return sourceId + ":" + orderId;
    }

    private static final class SimOrder {
        final long sourceId;
        final String externalOrderId;
        String orderId;
        String symbol;
        Side side;
        OrderType orderType;
        TimeInForce timeInForce;
        long quantity;
        long limitPrice;
        long cumulativeQuantity = Decimal64Utils.ZERO;
        long averagePrice = Decimal64Utils.NULL;
        OrderStatus status;

        SimOrder(long sourceId, String orderId, String externalOrderId) {
            this.sourceId = sourceId;
            this.orderId = orderId;
            this.externalOrderId = externalOrderId;
        }

        void update(OrderEntryRequest request) {
            symbol = request.getSymbol().toString();
            side = request.getSide();
            orderType = request.getOrderType();
            timeInForce = request.getTimeInForce();
            quantity = request.getQuantity();
            limitPrice = request.getLimitPrice();
        }

        boolean isOpen() {
            return status == OrderStatus.NEW;
        }

        String key() {
            return SimulatorTradeConnector.key(sourceId, orderId);
        }
    }

    // Events the engine hands back while it replays its journal, and instruments: the simulator needs neither.

    @Override public void onOrderPendingNewEvent(OrderPendingNewEvent event) { }
    @Override public void onOrderNewEvent(OrderNewEvent event) { }
    @Override public void onOrderRejectEvent(OrderRejectEvent event) { }
    @Override public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) { }
    @Override public void onOrderCancelEvent(OrderCancelEvent event) { }
    @Override public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) { }
    @Override public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) { }
    @Override public void onOrderReplaceEvent(OrderReplaceEvent event) { }
    @Override public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) { }
    @Override public void onOrderTradeReportEvent(OrderTradeReportEvent event) { }
    @Override public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) { }
    @Override public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) { }
    @Override public void onOrderStatusEvent(OrderStatusEvent event) { }
    @Override public void onOrderRestateEvent(OrderRestateEvent event) { }
    @Override public void onBondUpdate(BondUpdate update) { }
    @Override public void onCfdUpdate(CfdUpdate update) { }
    @Override public void onCurrencyUpdate(CurrencyUpdate update) { }
    @Override public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) { }
    @Override public void onEquityUpdate(EquityUpdate update) { }
    @Override public void onEtfUpdate(EtfUpdate update) { }
    @Override public void onFutureUpdate(FutureUpdate update) { }
    @Override public void onIndexUpdate(IndexUpdate update) { }
    @Override public void onOptionUpdate(OptionUpdate update) { }
    @Override public void onSyntheticUpdate(SyntheticUpdate update) { }
}
