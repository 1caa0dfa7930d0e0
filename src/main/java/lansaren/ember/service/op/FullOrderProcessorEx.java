/*
 * Holds the orders of record in a two-level map from source id to order id, plus a list of active
 * orders and a queue of final ones, all drawn from and returned to one object pool. Requests come
 * in through the on*Request methods, which validate and then pass the order to the subclass's
 * handle* hooks. Events come in through the on*Event methods, which all go through onEvent and one
 * prebuilt per-kind hook. The node status from onNodeStatusEvent decides whether the validator is
 * told the node is not the leader, and getEventService picks where the base exception hooks send
 * each reject.
 */
package lansaren.ember.service.op;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.service.NodeEventHandler;
import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.Factory;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.ember.message.trade.MutableOrderCancelRejectEvent;
import lansaren.ember.message.trade.MutableOrderRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.message.trade.MutableOrderStatusEvent;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderMassStatusRequest;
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
import lansaren.ember.service.OrderEventHandler;
import lansaren.ember.service.OrderMessageHandler;
import lansaren.ember.service.data.Order;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.engine.TradingMessages;
import lansaren.ember.service.oms.cache.OrdersCacheSettings;
import lansaren.ember.service.valid.InvalidOrderException;
import lansaren.ember.service.valid.OrderRequestValidator;
import lansaren.ember.util.MultiObjectPool;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.util.collections.CharSequenceToObjectMapQuick;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.function.BiPredicate;

import javax.annotation.Nullable;

import org.agrona.collections.Long2ObjectHashMap;

/**
 * Order management core: keeps the orders of record by source id and order id (every id an order
 * was given, including replace ids), validates requests and applies events to the orders.
 * <p>
 * Requests: a new order is cached before validation, so the reject event produced for it finds it;
 * a replace id is registered before validation for the same reason. Failures reach the exception
 * hooks with a reject event already prepared (status, reason, source and destination swapped, and
 * the reject code on cancel and replace rejects); the base hooks send it straight back to the
 * requester.
 * <p>
 * Events are looked up by destination id (the order's source) and order id and passed to the
 * per-order hook of their kind, which updates state and totals and returns whether the event
 * applied. States: UNACKNOWLEDGED -pending new-> ACKNOWLEDGED -new-> OPEN; fills give
 * OPEN_PARTIALLY_FILLED or COMPLETELY_FILLED, or CANCELLED when the venue reports the rest
 * cancelled; reject and cancel end any active order; a final order stays final. Totals come from
 * trade quantity and price, else from cumulative quantity and average price.
 * <p>
 * Final orders leave the active list and stay findable until more than the configured number of
 * them is kept; then the oldest goes back to the pool.
 */
public abstract class FullOrderProcessorEx<O extends Order> implements OrderMessageHandler, NodeEventHandler {

    private static final Log LOG = LogFactory.getLog(FullOrderProcessorEx.class);

    protected final TradingMessages tradingMessages;

    private final OrderRequestValidator<O> validator;
    private final EpochClock clock;
    private final MultiObjectPool<O> pool;
    /**
     * How many final orders stay findable. With 2, the third order to become final evicts and
     * recycles the first.
     */
    private final int maxInactiveOrders;
    /**
     * An order is stored under every id in its getOrderIds list, so after a replace it can be
     * found by its original id and by each replace id.
     */
    private final Long2ObjectHashMap<CharSequenceToObjectMapQuick<O>> orders = new Long2ObjectHashMap<>();
    /**
     * An ArrayList, so taking an order out in deactivate scans the list.
     */
    private final ArrayList<O> activeOrders;
    /**
     * Kept in the order in which orders became final, so poll always returns the oldest.
     */
    private final ArrayDeque<O> inactiveOrders = new ArrayDeque<>();
    /**
     * Starts as BOOTSTRAP, so isLeader is false and requests are validated as on a non-leader
     * until a LEADER status event arrives.
     */
    private NodeStatus nodeStatus = NodeStatus.BOOTSTRAP;

    /**
     * Each hook is built once as a field, so onEvent reuses it for every event of its kind instead
     * of creating a method reference each time.
     */
    private final BiPredicate<O, OrderPendingNewEvent> pendingNewHook = this::onOrderPendingNew;
    private final BiPredicate<O, OrderNewEvent> newHook = this::onOrderNew;
    private final BiPredicate<O, OrderRejectEvent> rejectHook = this::onOrderReject;
    private final BiPredicate<O, OrderPendingCancelEvent> pendingCancelHook = this::onOrderPendingCancel;
    private final BiPredicate<O, OrderCancelEvent> cancelHook = this::onOrderCancel;
    private final BiPredicate<O, OrderCancelRejectEvent> cancelRejectHook = this::onOrderCancelReject;
    private final BiPredicate<O, OrderPendingReplaceEvent> pendingReplaceHook = this::onOrderPendingReplace;
    private final BiPredicate<O, OrderReplaceEvent> replaceHook = this::onOrderReplace;
    private final BiPredicate<O, OrderReplaceRejectEvent> replaceRejectHook = this::onOrderReplaceReject;
    private final BiPredicate<O, OrderTradeReportEvent> tradeReportHook = this::onTradeReport;
    private final BiPredicate<O, OrderTradeCancelEvent> tradeCancelHook = this::onTradeCancel;
    private final BiPredicate<O, OrderTradeCorrectEvent> tradeCorrectHook = this::onTradeCorrect;
    private final BiPredicate<O, OrderStatusEvent> statusHook = this::onOrderStatus;
    /**
     * Always reports the restate as applied, even when applyStatus leaves a final order as it is,
     * so a restate is never logged as ignored.
     */
    private final BiPredicate<O, OrderRestateEvent> restateHook = (order, event) -> {
        onOrderRestated(order, event);
        return true;
    };

    protected FullOrderProcessorEx(Factory<O> orderFactory, OrdersCacheSettings cacheSettings, OrderRequestValidator<O> validator,
                                   EpochClock clock, TradingMessages tradingMessages) {
        // The pool and the active list both start at the configured initial number of active
        // orders.
        this.pool = new MultiObjectPool<>(orderFactory, cacheSettings.getInitialActiveOrders());
        this.activeOrders = new ArrayList<>(cacheSettings.getInitialActiveOrders());
        this.maxInactiveOrders = cacheSettings.getMaxInactiveOrders();
        this.validator = validator;
        this.clock = clock;
        this.tradingMessages = tradingMessages;
    }

    // hooks of the subclass

    /** Called with an order created from the request, before it is validated. */
    protected abstract void initOrder(O order, OrderNewRequest request);

    protected abstract void handleNewOrderRequest(OrderNewRequest request, O order);

    protected abstract void handleCancelOrderRequest(OrderCancelRequest request, O order);

    protected abstract void handleReplaceOrderRequest(OrderReplaceRequest request, O order);

    /** order is null when the requester has no such order. */
    protected abstract void handleOrderStatusRequest(@Nullable O order, OrderStatusRequest request);

    /** The service that events for orders of the given source go to. */
    protected abstract OrderEventHandler getEventService(long destinationId);

    /**
     * The reject goes to the event service of the request's source id, the requester; this is the
     * same id the prepared reject uses as its destination.
     */
    protected void handleNewOrderException(OrderNewRequest request, @Nullable O order, Throwable e, OrderRejectEvent rejectEvent) {
        getEventService(request.getSourceId()).onOrderRejectEvent(rejectEvent);
    }

    protected void handleCancelException(OrderCancelRequest request, @Nullable O order, Throwable e, MutableOrderCancelRejectEvent rejectEvent) {
        getEventService(request.getSourceId()).onOrderCancelRejectEvent(rejectEvent);
    }

    protected void handleReplaceOrderException(OrderReplaceRequest request, @Nullable O order, Throwable e, MutableOrderReplaceRejectEvent rejectEvent) {
        getEventService(request.getSourceId()).onOrderReplaceRejectEvent(rejectEvent);
    }

    /** Nothing is answered; the subclass logs. */
    protected void handleOrderStatusRequestException(OrderStatusRequest request, @Nullable O order, Throwable e) {
    }

    /**
     * Only the event and the error are logged. onEvent still deactivates the order afterwards if
     * the hook had already made it final.
     */
    protected void handleEventException(OrderEvent event, Exception e) {
        LOG.warn("Error processing order event %s: %s").with(event).with(e);
    }

    /** An event for an unknown order, or one that does not apply to its order's state. */
    protected void ignoreInactiveOrderEvent(OrderEvent event) {
        // Reached both for an event with no matching order and for a hook that returned false.
        LOG.warn("Ignored order event for unknown or inactive order: %s").with(event);
    }

    // node state

    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        // The most recent status event sets the status.
        nodeStatus = event.getNodeStatus();
    }

    protected boolean isLeader() {
        return nodeStatus == NodeStatus.LEADER;
    }

    protected boolean isBootstrapOrFollower() {
        return nodeStatus == NodeStatus.BOOTSTRAP || nodeStatus == NodeStatus.FOLLOWER;
    }

    protected long currentTime() {
        return clock.time();
    }

    protected CharSequence generateEventId() {
        return tradingMessages.nextEventId();
    }

    public OrderRequestValidator<O> getValidator() {
        return validator;
    }

    public MultiObjectPool<O> getObjectPool() {
        return pool;
    }

    // requests

    @Override
    public void onNewOrderRequest(OrderNewRequest request) {
        // Stays null when placeOrder throws, including when validation fails after the order was
        // already cached, because the assignment never completes. Only an exception from
        // handleNewOrderRequest reaches the exception hook with the order set.
        O order = null;
        try {
            order = placeOrder(request);
            handleNewOrderRequest(request, order);
        } catch (Throwable e) {
            handleNewOrderException(request, order, e, prepareOrderSubmitReject(request, e, tradingMessages.getOrderRejectEvent()));
        }
    }

    /** Creates, caches and validates the order; it stays cached when validation throws. */
    protected O placeOrder(OrderNewRequest request) {
        CharSequence orderId = request.getOrderId();
        // Both id checks run before an order is borrowed, so a missing or duplicate id takes
        // nothing from the pool. Duplicates are checked per source, so the same id under two
        // sources is allowed.
        if (CharSequenceUtil.isEmptyOrNull(orderId))
            throw InvalidOrderException.MISSING_ORDER_ID;
        CharSequenceToObjectMapQuick<O> sourceOrders = sourceOrders(request.getSourceId());
        if (sourceOrders.containsKey(orderId))
            throw InvalidOrderException.DUPLICATE_ORDER_ID;

        O order = pool.borrowOrder();
        order.init(request, currentTime());
        // The order is put in the map and the active list before initOrder and validation, so any
        // event for it produced during rejection can find it.
        sourceOrders.put(orderId, order);
        activeOrders.add(order);

        initOrder(order, request);
        // The third argument is true whenever the node is not LEADER, BOOTSTRAP and FOLLOWER
        // alike.
        validator.validateSubmit(order, request, !isLeader(), clock);
        return order;
    }

    /**
     * Source and destination are swapped so the reject travels back to the requester. Cumulative
     * and remaining quantity are both zero, since nothing was executed.
     */
    protected OrderRejectEvent prepareOrderSubmitReject(OrderNewRequest request, Throwable e, MutableOrderRejectEvent event) {
        event.setSourceId(request.getDestinationId());
        event.setDestinationId(request.getSourceId());
        event.setOrderId(request.getOrderId());
        event.setOrderStatus(OrderStatus.REJECTED);
        event.setReason(reason(e));
        event.setTimestamp(currentTime());
        event.setEventId(generateEventId());
        event.setSymbol(request.getSymbol());
        event.setSide(request.getSide());
        event.setQuantity(request.getQuantity());
        event.setCumulativeQuantity(Decimal64Utils.ZERO);
        event.setRemainingQuantity(Decimal64Utils.ZERO);
        return event;
    }

    @Override
    public void onCancelOrderRequest(OrderCancelRequest request) {
        O order = null;
        try {
            // Looked up under the requester's source id; any id the order carries matches,
            // including a replace id.
            order = find(request.getSourceId(), request.getOrderId());
            if (order == null)
                throw InvalidOrderException.UNKNOWN_ORDER_ID;
            validator.validateCancel(order, request, !isLeader(), clock);
            handleCancelOrderRequest(request, order);
        } catch (Throwable e) {
            MutableOrderCancelRejectEvent event = tradingMessages.getOrderCancelRejectEvent();
            event.setSourceId(request.getDestinationId());
            event.setDestinationId(request.getSourceId());
            event.setOrderId(request.getOrderId());
            event.setRequestId(request.getRequestId());
            // A known order keeps its current state in the reject; REJECTED is used only when no
            // order was found.
            event.setOrderStatus(order != null ? TradingMessages.orderStatus(order.getState()) : OrderStatus.REJECTED);
            event.setReason(reason(e));
            // Zero unless the failure is an InvalidOrderException carrying its own code.
            event.setLansarenRejectCode(rejectCode(e));
            event.setTimestamp(currentTime());
            event.setEventId(generateEventId());
            handleCancelException(request, order, e, event);
        }
    }

    /**
     * The replace's id is registered for the order before validation; once valid, its terms are
     * kept as a pending replace (dropped again if routing fails) until the venue answers.
     */
    @Override
    public void onReplaceOrderRequest(OrderReplaceRequest request) {
        O order = null;
        MutableOrderReplaceRequest entry = null;
        try {
            CharSequence orderId = request.getOrderId();
            if (CharSequenceUtil.isEmptyOrNull(orderId))
                throw InvalidOrderException.MISSING_ORDER_ID;
            if (CharSequenceUtil.isEmptyOrNull(request.getOriginalOrderId()))
                throw InvalidOrderException.INVALID_ORIGINAL_ORDER_ID;
            order = find(request.getSourceId(), request.getOriginalOrderId());
            if (order == null)
                throw InvalidOrderException.UNKNOWN_ORDER_ID;
            // putIfEmpty fails when the new id is already in use under this source. Once
            // registered, the id is not removed if validation or routing then fails, so sending
            // the same replace id again is rejected as a duplicate.
            if (!sourceOrders(request.getSourceId()).putIfEmpty(orderId, order))
                throw InvalidOrderException.DUPLICATE_MODIFY_ORDER_ID;
            // Adding the id to the order's list lets deactivate remove it from the map when the
            // order is recycled.
            order.getOrderIds().add(orderId.toString());

            validator.validateReplace(order, request, !isLeader(), clock);
            // The entry is borrowed only after validation passes, so the cleanup in the catch runs
            // only when handleReplaceOrderRequest itself throws.
            entry = pool.borrowEntry();
            entry.copyFrom(request);
            order.getPendingReplaces().add(entry);
            handleReplaceOrderRequest(request, order);
        } catch (Throwable e) {
            // A non-null entry means the order was found, so order is not null here.
            if (entry != null) {
                order.getPendingReplaces().remove(entry);
                pool.releaseEntry(entry);
            }
            MutableOrderReplaceRejectEvent event = tradingMessages.getOrderReplaceRejectEvent();
            event.setSourceId(request.getDestinationId());
            event.setDestinationId(request.getSourceId());
            event.setOrderId(request.getOrderId());
            event.setOriginalOrderId(request.getOriginalOrderId());
            event.setOrderStatus(order != null ? TradingMessages.orderStatus(order.getState()) : OrderStatus.REJECTED);
            event.setReason(reason(e));
            event.setLansarenRejectCode(rejectCode(e));
            event.setTimestamp(currentTime());
            event.setEventId(generateEventId());
            handleReplaceOrderException(request, order, e, event);
        }
    }

    @Override
    public void onOrderStatusRequest(OrderStatusRequest request) {
        // The lookup is outside the try; an unknown order reaches the subclass as null rather than
        // as an exception.
        O order = find(request.getSourceId(), request.getOrderId());
        try {
            handleOrderStatusRequest(order, request);
        } catch (Throwable e) {
            handleOrderStatusRequestException(request, order, e);
        }
    }

    /** Fills a status event for the requester; an unknown order gives status REJECTED and orderUnknown. */
    protected void orderStatus(OrderStatusRequest request, @Nullable O order, MutableOrderStatusEvent event) {
        event.setTimestamp(currentTime());
        if (order != null) {
            // The status comes from the order's own destination, and tradingMessages fills it for
            // the order's source.
            event.setSourceId(order.getDestinationId());
            tradingMessages.fill(event, order, order.getSourceId());
        } else {
            event.setSourceId(request.getDestinationId());
            event.setDestinationId(request.getSourceId());
            event.setOrderId(request.getOrderId());
            event.setOrderUnknown(true);
            event.setOrderStatus(OrderStatus.REJECTED);
            event.setEventId(generateEventId());
        }
    }

    /** Clears the event and fills it with the status of one order matched by a mass status request. */
    protected void orderStatusKnown(OrderMassStatusRequest request, CharSequence orderId, O order, MutableOrderStatusEvent event) {
        // The event is cleared first because one instance is filled again for each matched order.
        // orderId may be any of the ids the order carries.
        event.reuse();
        event.setSourceId(order.getDestinationId());
        event.setTimestamp(currentTime());
        event.setOrderId(orderId);
        tradingMessages.fill(event, order, request.getSourceId());
    }

    /** The answer to a mass status request that matched no order: no order id, orderUnknown. */
    protected void orderMassStatusUnknown(OrderMassStatusRequest request, MutableOrderStatusEvent event) {
        // No order id is set, because the request matched no order.
        event.setSourceId(request.getDestinationId());
        event.setDestinationId(request.getSourceId());
        event.setTimestamp(currentTime());
        event.setOrderUnknown(true);
        event.setOrderStatus(OrderStatus.REJECTED);
        event.setEventId(generateEventId());
    }

    // orders

    @Nullable
    protected O find(long sourceId, @Nullable CharSequence orderId) {
        // An unknown source or a null id gives null without creating a source map; only
        // sourceOrders creates one.
        CharSequenceToObjectMapQuick<O> sourceOrders = orders.get(sourceId);
        return sourceOrders == null || orderId == null ? null : sourceOrders.get(orderId);
    }

    private CharSequenceToObjectMapQuick<O> sourceOrders(long sourceId) {
        CharSequenceToObjectMapQuick<O> sourceOrders = orders.get(sourceId);
        if (sourceOrders == null)
            orders.put(sourceId, sourceOrders = new CharSequenceToObjectMapQuick<>());
        return sourceOrders;
    }

    /** Visits active orders until the visitor returns true; returns whether it did. */
    public <C> boolean iterateActiveOrders(BiPredicate<O, C> visitor, C cookie) {
        // Stops at the first order for which the visitor returns true; an empty list gives false.
        for (int i = 0; i < activeOrders.size(); i++)
            if (visitor.test(activeOrders.get(i), cookie))
                return true;
        return false;
    }

    /** The same, over the active orders of one source. */
    public <C> boolean iterateActiveOrders(long sourceId, BiPredicate<O, C> visitor, C cookie) {
        // Orders of other sources are skipped without calling the visitor.
        for (int i = 0; i < activeOrders.size(); i++) {
            O order = activeOrders.get(i);
            if (order.getSourceId() == sourceId && visitor.test(order, cookie))
                return true;
        }
        return false;
    }

    private void deactivate(O order) {
        activeOrders.remove(order);
        inactiveOrders.add(order);
        // Eviction happens only once the queue is over the limit. With a limit of 2, the queue may
        // reach 3 entries before the oldest is polled.
        if (inactiveOrders.size() > maxInactiveOrders) {
            O oldest = inactiveOrders.poll();
            CharSequenceToObjectMapQuick<O> sourceOrders = orders.get(oldest.getSourceId());
            // Every id is removed, the original and each replace id, so no map entry still points
            // at the order going back to the pool.
            for (String orderId : oldest.getOrderIds())
                sourceOrders.remove(orderId);
            // Replaces never answered by the venue are still held by the order; they are returned
            // to the pool together with it.
            for (MutableOrderReplaceRequest replace : oldest.getPendingReplaces())
                pool.releaseEntry(replace);
            oldest.reset();
            pool.releaseOrder(oldest);
        }
    }

    // events

    @Override
    public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
        // Each event handler below only hands the event and its prebuilt hook to onEvent.
        onEvent(event, pendingNewHook);
    }

    @Override
    public void onOrderNewEvent(OrderNewEvent event) {
        onEvent(event, newHook);
    }

    @Override
    public void onOrderRejectEvent(OrderRejectEvent event) {
        onEvent(event, rejectHook);
    }

    @Override
    public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
        onEvent(event, pendingCancelHook);
    }

    @Override
    public void onOrderCancelEvent(OrderCancelEvent event) {
        onEvent(event, cancelHook);
    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
        onEvent(event, cancelRejectHook);
    }

    @Override
    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
        onEvent(event, pendingReplaceHook);
    }

    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) {
        onEvent(event, replaceHook);
    }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
        onEvent(event, replaceRejectHook);
    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        onEvent(event, tradeReportHook);
    }

    @Override
    public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
        onEvent(event, tradeCancelHook);
    }

    @Override
    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
        onEvent(event, tradeCorrectHook);
    }

    @Override
    public void onOrderStatusEvent(OrderStatusEvent event) {
        onEvent(event, statusHook);
    }

    @Override
    public void onOrderRestateEvent(OrderRestateEvent event) {
        onEvent(event, restateHook);
    }

    private <E extends OrderEvent> void onEvent(E event, BiPredicate<O, E> hook) {
        // An event's destination is the order's source, so the lookup uses the destination id as
        // the source id.
        O order = find(event.getDestinationId(), event.getOrderId());
        if (order == null) {
            ignoreInactiveOrderEvent(event);
            return;
        }
        // Updated only when the event carries an external id that differs from the stored one; a
        // String copy of it is kept.
        if (event.getExternalOrderId() != null && !CharSequenceUtil.equals(event.getExternalOrderId(), order.getExternalOrderId()))
            order.setExternalOrderId(event.getExternalOrderId().toString());
        // Captured before the hook runs, so deactivate is called only on the change into a final
        // state. An event for an order that is already final never deactivates it a second time.
        boolean wasActive = order.isActive();
        try {
            if (!hook.test(order, event))
                ignoreInactiveOrderEvent(event);
        } catch (Exception e) {
            handleEventException(event, e);
        }
        // Also runs after a hook exception, so a state change the hook made before throwing is
        // still acted on.
        if (wasActive && order.isFinal())
            deactivate(order);
    }

    // per-order hooks: update the order, return whether the event applies

    public boolean onOrderPendingNew(O order, OrderPendingNewEvent event) {
        // Only an UNACKNOWLEDGED order moves to ACKNOWLEDGED; a repeated pending new is reported
        // as ignored.
        if (order.getState() != OrderState.UNACKNOWLEDGED)
            return false;
        order.setState(OrderState.ACKNOWLEDGED);
        return true;
    }

    public boolean onOrderNew(O order, OrderNewEvent event) {
        // Accepted from UNACKNOWLEDGED or ACKNOWLEDGED only; for an order already OPEN or partly
        // filled the event is ignored.
        if (order.getState() != OrderState.UNACKNOWLEDGED && order.getState() != OrderState.ACKNOWLEDGED)
            return false;
        order.setState(OrderState.OPEN);
        return true;
    }

    public boolean onOrderReject(O order, OrderRejectEvent event) {
        return end(order, OrderState.REJECTED);
    }

    /**
     * Only checks that the order is active; the state does not change until the cancel or cancel
     * reject arrives.
     */
    public boolean onOrderPendingCancel(O order, OrderPendingCancelEvent event) {
        return order.isActive();
    }

    public boolean onOrderCancel(O order, OrderCancelEvent event) {
        return end(order, OrderState.CANCELLED);
    }

    /**
     * Always accepted, and the state stays as it is.
     */
    public boolean onOrderCancelReject(O order, OrderCancelRejectEvent event) {
        return true;
    }

    public boolean onOrderPendingReplace(O order, OrderPendingReplaceEvent event) {
        return order.isActive();
    }

    /** The pending replace with the event's order id gives the working terms. */
    public boolean onOrderReplace(O order, OrderReplaceEvent event) {
        // Matched by the event's order id, which is the replace's own id. The pending entry is
        // removed and released even when the order is no longer active, so it cannot leak.
        MutableOrderReplaceRequest replace = removePendingReplace(order, event.getOrderId());
        if (replace == null)
            return false;
        boolean applies = order.isActive();
        if (applies) {
            order.replace(replace);
            // The state is recomputed from fills against the terms after the replace. With 40
            // executed, a working quantity of 40 gives COMPLETELY_FILLED and 100 gives
            // OPEN_PARTIALLY_FILLED.
            order.setState(stateByFills(order));
        }
        pool.releaseEntry(replace);
        return applies;
    }

    public boolean onOrderReplaceReject(O order, OrderReplaceRejectEvent event) {
        // Accepted even when no pending replace matches; the order's state is not touched.
        MutableOrderReplaceRequest replace = removePendingReplace(order, event.getOrderId());
        if (replace != null)
            pool.releaseEntry(replace);
        return true;
    }

    public boolean onTradeReport(O order, OrderTradeReportEvent event) {
        if (order.isFinal())
            return false;
        // Trade quantity and price are added to the totals. With 100 executed for a value of 1000,
        // a trade of 50 at 11 gives 150 and 1550.
        if (event.hasTradeQuantity() && event.hasTradePrice()) {
            @Decimal long quantity = event.getTradeQuantity();
            order.setExecuted(Decimal64Utils.add(order.getTotalExecutedQuantity(), quantity),
                    Decimal64Utils.add(order.getTotalExecutedValue(), Decimal64Utils.multiply(quantity, event.getTradePrice())));
        } else if (!setExecutedFromCumulative(order, event))
            throw new IllegalArgumentException("Trade report carries neither trade quantity and price nor cumulative quantity and average price");
        if (event.hasCommission())
            order.addCommission(event.getCommission());
        if (event.hasSettlementDate())
            order.setSettlementDate(event.getSettlementDate());
        // The venue's status decides the state only for the statuses listed in stateOf; any other
        // status falls back to the fills.
        order.setState(stateOf(event.getOrderStatus(), order));
        return true;
    }

    /** Takes the trade out of the totals; a final order stays final. */
    public boolean onTradeCancel(O order, OrderTradeCancelEvent event) {
        // Cumulative totals win when present; otherwise the trade is subtracted. Cancelling 50 at
        // 11 from 150 and 1550 gives back 100 and 1000.
        if (!setExecutedFromCumulative(order, event)) {
            if (!event.hasTradeQuantity() || !event.hasTradePrice())
                throw new IllegalArgumentException("Trade cancel carries neither trade quantity and price nor cumulative quantity and average price");
            @Decimal long quantity = event.getTradeQuantity();
            order.setExecuted(Decimal64Utils.subtract(order.getTotalExecutedQuantity(), quantity),
                    Decimal64Utils.subtract(order.getTotalExecutedValue(), Decimal64Utils.multiply(quantity, event.getTradePrice())));
        }
        // Totals change even on a final order, but only an active order gets a new state.
        if (order.isActive())
            order.setState(stateOf(event.getOrderStatus(), order));
        return true;
    }

    /** Without cumulative totals the event cannot be told from the trade it corrects; totals then stay. */
    public boolean onTradeCorrect(O order, OrderTradeCorrectEvent event) {
        // When the event has no cumulative totals the totals stay as they are, and only the state
        // may change.
        setExecutedFromCumulative(order, event);
        if (order.isActive())
            order.setState(stateOf(event.getOrderStatus(), order));
        return true;
    }

    protected boolean onOrderStatus(O order, OrderStatusEvent event) {
        applyStatus(order, event);
        return true;
    }

    public void onOrderRestated(O order, OrderRestateEvent event) {
        applyStatus(order, event);
    }

    /** Totals from cumulative quantity and average price, state from the order status; only while active. */
    private static void applyStatus(Order order, OrderEvent event) {
        // A final order is left untouched: neither its totals nor its state change.
        if (order.isActive()) {
            setExecutedFromCumulative(order, event);
            order.setState(stateOf(event.getOrderStatus(), order));
        }
    }

    /**
     * A final order stays final, and the false result gets the event logged as ignored.
     */
    private boolean end(O order, OrderState state) {
        if (order.isFinal())
            return false;
        order.setState(state);
        return true;
    }

    @Nullable
    private static MutableOrderReplaceRequest removePendingReplace(Order order, CharSequence orderId) {
        ArrayList<MutableOrderReplaceRequest> replaces = order.getPendingReplaces();
        // The first entry with an equal order id is removed and returned.
        for (int i = 0; i < replaces.size(); i++)
            if (CharSequenceUtil.equals(replaces.get(i).getOrderId(), orderId))
                return replaces.remove(i);
        return null;
    }

    private static boolean setExecutedFromCumulative(Order order, OrderEvent event) {
        // Needs both cumulative quantity and average price. The value is their product, so 200 at
        // 10 gives a total value of 2000.
        if (!event.hasCumulativeQuantity() || !event.hasAveragePrice())
            return false;
        order.setExecuted(event.getCumulativeQuantity(), Decimal64Utils.multiply(event.getCumulativeQuantity(), event.getAveragePrice()));
        return true;
    }

    /** The state a venue's order status means; statuses that say nothing final leave it to the fills. */
    private static OrderState stateOf(@Nullable OrderStatus status, Order order) {
        // PENDING_NEW only moves UNACKNOWLEDGED to ACKNOWLEDGED and otherwise keeps the state. A
        // null status, or any status not listed, is decided by stateByFills.
        if (status != null)
            switch (status) {
                case PENDING_NEW:
                    return order.getState() == OrderState.UNACKNOWLEDGED ? OrderState.ACKNOWLEDGED : order.getState();
                case COMPLETELY_FILLED:
                    return OrderState.COMPLETELY_FILLED;
                case CANCELED:
                case EXPIRED:
                    return OrderState.CANCELLED;
                case REJECTED:
                    return OrderState.REJECTED;
                default:
                    break;
            }
        return stateByFills(order);
    }

    /**
     * Nothing executed (zero or less) gives OPEN, even for an order that was ACKNOWLEDGED. With a
     * working quantity of 100, 30 executed gives OPEN_PARTIALLY_FILLED and 100 or more gives
     * COMPLETELY_FILLED.
     */
    private static OrderState stateByFills(Order order) {
        @Decimal long executed = order.getTotalExecutedQuantity();
        if (!Decimal64Utils.isGreater(executed, Decimal64Utils.ZERO))
            return OrderState.OPEN;
        return Decimal64Utils.isLess(executed, order.getWorkingQuantity()) ? OrderState.OPEN_PARTIALLY_FILLED : OrderState.COMPLETELY_FILLED;
    }

    /**
     * Falls back to toString, so a reject always carries a reason even when the exception has no
     * message.
     */
    private static String reason(Throwable e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    private static int rejectCode(Throwable e) {
        return e instanceof InvalidOrderException ? ((InvalidOrderException) e).getRejectCode() : 0;
    }
}
