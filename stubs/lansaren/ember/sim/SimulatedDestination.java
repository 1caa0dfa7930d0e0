// Stand-in helper for the outside code the engine hosts as destinations (the simulator venue, the sample algorithm): an order book of its own, answered with events.
package lansaren.ember.sim;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.ember.bus.client.api.NoOpSubscriber;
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
import lansaren.ember.message.trade.MutableOrderEvent;
import lansaren.ember.message.trade.MutableOrderNewEvent;
import lansaren.ember.message.trade.MutableOrderPendingNewEvent;
import lansaren.ember.message.trade.MutableOrderRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRejectEvent;
import lansaren.ember.message.trade.MutableOrderStatusEvent;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderEntryRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderStatus;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.ember.service.OrderEventHandler;
import lansaren.ember.service.OrderRequestHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each order routed to it as a status event holding the order's fields. A new order is rejected with
 * rejectReason, or acknowledged (pending new, new) and handed to accepted(); an open (NEW) order can be cancelled,
 * or replaced (then handed to accepted() again); status requests are answered from the orders kept. Requests the
 * engine replays from its journal update the orders too, but events go back to the order's source only as leader.
 * The events and instruments the engine hands back are ignored.
 */
public abstract class SimulatedDestination extends NoOpSubscriber implements OrderRequestHandler, InstrumentUpdateHandler {

    private final long id;
    private final String name;
    private final OrderEventHandler events;
    private final EpochClock clock;
    private final Map<String, MutableOrderStatusEvent> orders = new HashMap<>();

    private final MutableOrderPendingNewEvent pendingNewEvent = new MutableOrderPendingNewEvent();
    private final MutableOrderNewEvent newEvent = new MutableOrderNewEvent();
    private final MutableOrderRejectEvent rejectEvent = new MutableOrderRejectEvent();
    private final MutableOrderTradeReportEvent tradeEvent = new MutableOrderTradeReportEvent();
    private final MutableOrderCancelEvent cancelEvent = new MutableOrderCancelEvent();
    private final MutableOrderCancelRejectEvent cancelRejectEvent = new MutableOrderCancelRejectEvent();
    private final MutableOrderReplaceEvent replaceEvent = new MutableOrderReplaceEvent();
    private final MutableOrderReplaceRejectEvent replaceRejectEvent = new MutableOrderReplaceRejectEvent();

    protected boolean leader;
    private long lastEventId = System.currentTimeMillis() * 1000;

    protected SimulatedDestination(long id, String name, OrderEventHandler events, EpochClock clock) {
        this.id = id;
        this.name = name;
        this.events = events;
        this.clock = clock;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    protected int orderCount() {
        return orders.size();
    }

    /** Why the new or replacing order is rejected; null accepts it. */
    protected abstract String rejectReason(OrderEntryRequest request);

    /** The order was just acknowledged or replaced. */
    protected abstract void accepted(MutableOrderStatusEvent order);

    /** The order kept for the request: its fields, nothing filled yet. */
    protected MutableOrderStatusEvent newOrder(OrderNewRequest request) {
        MutableOrderStatusEvent order = record(request.getSourceId(), request.getOrderId().toString());
        order.setCumulativeQuantity(Decimal64Utils.ZERO);
        update(order, request);
        return order;
    }

    @Override
    public void onNewOrderRequest(OrderNewRequest request) {
        MutableOrderStatusEvent order = newOrder(request);
        orders.put(key(request.getSourceId(), request.getOrderId()), order);
        String reason = rejectReason(request);
        if (reason != null) {
            order.setOrderStatus(OrderStatus.REJECTED);
            order.setRemainingQuantity(Decimal64Utils.ZERO);
            if (leader) {
                set(rejectEvent, order).setReason(reason);
                events.onOrderRejectEvent(rejectEvent);
            }
            return;
        }
        order.setOrderStatus(OrderStatus.PENDING_NEW);
        if (leader)
            events.onOrderPendingNewEvent(set(pendingNewEvent, order));
        order.setOrderStatus(OrderStatus.NEW);
        if (leader)
            events.onOrderNewEvent(set(newEvent, order));
        accepted(order);
    }

    @Override
    public void onCancelOrderRequest(OrderCancelRequest request) {
        MutableOrderStatusEvent order = orders.get(key(request.getSourceId(), request.getOrderId()));
        if (order == null || order.getOrderStatus() != OrderStatus.NEW) {
            if (leader) {
                set(cancelRejectEvent, order != null ? order : record(request.getSourceId(), request.getOrderId()));
                cancelRejectEvent.setRequestId(request.getRequestId());
                cancelRejectEvent.setReason(order == null ? "Unknown order" : "Order is not open");
                events.onOrderCancelRejectEvent(cancelRejectEvent);
            }
            return;
        }
        order.setOrderStatus(OrderStatus.CANCELED);
        order.setRemainingQuantity(Decimal64Utils.ZERO);
        if (leader) {
            set(cancelEvent, order).setRequestId(request.getRequestId());
            events.onOrderCancelEvent(cancelEvent);
        }
    }

    @Override
    public void onReplaceOrderRequest(OrderReplaceRequest request) {
        MutableOrderStatusEvent order = orders.get(key(request.getSourceId(), request.getOriginalOrderId()));
        String reason = order == null ? "Unknown order" : order.getOrderStatus() != OrderStatus.NEW ? "Order is not open" : rejectReason(request);
        if (reason != null) {
            if (leader) {
                set(replaceRejectEvent, order != null ? order : record(request.getSourceId(), request.getOriginalOrderId()));
                replaceRejectEvent.setOrderId(request.getOrderId());
                replaceRejectEvent.setOriginalOrderId(request.getOriginalOrderId());
                replaceRejectEvent.setReason(reason);
                events.onOrderReplaceRejectEvent(replaceRejectEvent);
            }
            return;
        }
        orders.remove(key(request.getSourceId(), request.getOriginalOrderId()));
        order.setOrderId(request.getOrderId().toString());
        update(order, request);
        orders.put(key(request.getSourceId(), request.getOrderId()), order);
        if (leader) {
            set(replaceEvent, order).setOriginalOrderId(request.getOriginalOrderId());
            events.onOrderReplaceEvent(replaceEvent);
        }
        accepted(order);
    }

    @Override
    public void onOrderStatusRequest(OrderStatusRequest request) {
        if (!leader)
            return;
        MutableOrderStatusEvent status = orders.get(key(request.getSourceId(), request.getOrderId()));
        if (status == null) {
            status = record(request.getSourceId(), request.getOrderId());
            status.setOrderUnknown(true);
        }
        set(status, status).setLastReport(true);
        events.onOrderStatusEvent(status);
    }

    /** Fills the whole order at the price. */
    protected void fill(MutableOrderStatusEvent order, @Decimal long price) {
        order.setOrderStatus(OrderStatus.COMPLETELY_FILLED);
        order.setCumulativeQuantity(order.getQuantity());
        order.setRemainingQuantity(Decimal64Utils.ZERO);
        order.setAveragePrice(price);
        if (leader) {
            set(tradeEvent, order);
            tradeEvent.setTradeQuantity(order.getQuantity());
            tradeEvent.setTradePrice(price);
            events.onOrderTradeReportEvent(tradeEvent);
        }
    }

    private static void update(MutableOrderStatusEvent order, OrderEntryRequest request) {
        order.setSymbol(request.getSymbol().toString());
        order.setSide(request.getSide());
        order.setOrderType(request.getOrderType());
        order.setTimeInForce(request.getTimeInForce());
        order.setQuantity(request.getQuantity());
        order.setLimitPrice(request.getLimitPrice());
        order.setRemainingQuantity(request.getQuantity());
    }

    /** The event with the order's fields, a new event id and the time. */
    private <E extends MutableOrderEvent> E set(E event, MutableOrderStatusEvent order) {
        if (event != order) {
            event.reuse();
            event.copyFrom(order);
        }
        event.setEventId(Long.toString(++lastEventId));
        event.setTimestamp(clock.time());
        return event;
    }

    /** An order with only its ids; events go from here back to the order's source. */
    private MutableOrderStatusEvent record(long sourceId, CharSequence orderId) {
        MutableOrderStatusEvent order = new MutableOrderStatusEvent();
        order.setSourceId(id);
        order.setDestinationId(sourceId);
        order.setOrderId(orderId);
        return order;
    }

    private static String key(long sourceId, CharSequence orderId) {
        return sourceId + ":" + orderId;
    }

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
