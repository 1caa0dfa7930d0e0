/*
 * Copies inbound requests and events into one pooled mutable message per type, addresses each to
 * the other side of the order and completes it from the Order, so no message is allocated per
 * call. Requests gain the order's destination; events pass through fill, which adds only the
 * fields the event lacks and then always writes the order's totals and remaining quantity. The
 * enrichAs methods use convert to turn a venue's status event, or any order event, into the event
 * type it stands for, reusing the same buffers as the matching enrich methods. Each returned
 * message stays valid only until the next call that writes the same buffer.
 */
package lansaren.ember.service.engine;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.message.trade.MutableOrderCancelEvent;
import lansaren.ember.message.trade.MutableOrderCancelRejectEvent;
import lansaren.ember.message.trade.MutableOrderCancelRequest;
import lansaren.ember.message.trade.MutableOrderEvent;
import lansaren.ember.message.trade.MutableOrderNewEvent;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderPendingCancelEvent;
import lansaren.ember.message.trade.MutableOrderPendingNewEvent;
import lansaren.ember.message.trade.MutableOrderPendingReplaceEvent;
import lansaren.ember.message.trade.MutableOrderRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.message.trade.MutableOrderRestateEvent;
import lansaren.ember.message.trade.MutableOrderStatusEvent;
import lansaren.ember.message.trade.MutableOrderStatusRequest;
import lansaren.ember.message.trade.MutableOrderTradeCancelEvent;
import lansaren.ember.message.trade.MutableOrderTradeCorrectEvent;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderEvent;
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
import lansaren.ember.service.data.Order;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.util.CharSeqCounter;

/**
 * The engine's reusable outbound messages. Requests are copied and addressed to the order's
 * destination; events are copied, addressed to the order's source and completed from the order of
 * record (missing terms filled in; status, executed quantity, average price and remaining quantity
 * always from the order). The messages handed out by the get methods are cleared and separate from
 * the enriched copies, so a prepared event can come back through enrichment.
 */
public final class TradingMessages {

    /**
     * Shared source of event ids for nextEventId, and so for every event fill or convert
     * completes.
     */
    private final CharSeqCounter idCounter;
    /**
     * False by default, so remainingQuantity reports the order's own remaining quantity until
     * setUseMaxRemainingQuantity turns it on.
     */
    private boolean useMaxRemainingQuantity;

    /**
     * Buffers for the get methods. Because they differ from the enrich buffers, a status event
     * from getOrderStatusEvent passed to enrich is copied into statusEvent rather than onto
     * itself.
     */
    private final MutableOrderStatusEvent orderStatusEvent = new MutableOrderStatusEvent();
    private final MutableOrderCancelEvent orderCancelEvent = new MutableOrderCancelEvent();
    private final MutableOrderRejectEvent orderRejectEvent = new MutableOrderRejectEvent();
    private final MutableOrderCancelRejectEvent orderCancelRejectEvent = new MutableOrderCancelRejectEvent();
    private final MutableOrderReplaceRejectEvent orderReplaceRejectEvent = new MutableOrderReplaceRejectEvent();
    /**
     * Kept apart from cancelRequest so a cancel built here can be passed to
     * enrich(OrderCancelRequest) without being its own copy source.
     */
    private final MutableOrderCancelRequest cancelOrderRequest = new MutableOrderCancelRequest();

    /**
     * Each enrich overwrites its buffer with copyFrom, so a request returned earlier of the same
     * type changes on the next call.
     */
    private final MutableOrderNewRequest newRequest = new MutableOrderNewRequest();
    private final MutableOrderCancelRequest cancelRequest = new MutableOrderCancelRequest();
    private final MutableOrderReplaceRequest replaceRequest = new MutableOrderReplaceRequest();
    private final MutableOrderStatusRequest statusRequest = new MutableOrderStatusRequest();

    /**
     * Several of these serve both an enrich method and an enrichAs method (newEvent,
     * pendingNewEvent, rejectEvent, cancelEvent, tradeReportEvent), so a result from either is
     * overwritten by the other.
     */
    private final MutableOrderPendingNewEvent pendingNewEvent = new MutableOrderPendingNewEvent();
    private final MutableOrderNewEvent newEvent = new MutableOrderNewEvent();
    private final MutableOrderRejectEvent rejectEvent = new MutableOrderRejectEvent();
    private final MutableOrderPendingCancelEvent pendingCancelEvent = new MutableOrderPendingCancelEvent();
    private final MutableOrderCancelEvent cancelEvent = new MutableOrderCancelEvent();
    private final MutableOrderCancelRejectEvent cancelRejectEvent = new MutableOrderCancelRejectEvent();
    private final MutableOrderPendingReplaceEvent pendingReplaceEvent = new MutableOrderPendingReplaceEvent();
    private final MutableOrderReplaceEvent replaceEvent = new MutableOrderReplaceEvent();
    private final MutableOrderReplaceRejectEvent replaceRejectEvent = new MutableOrderReplaceRejectEvent();
    private final MutableOrderTradeReportEvent tradeReportEvent = new MutableOrderTradeReportEvent();
    private final MutableOrderTradeCancelEvent tradeCancelEvent = new MutableOrderTradeCancelEvent();
    private final MutableOrderTradeCorrectEvent tradeCorrectEvent = new MutableOrderTradeCorrectEvent();
    private final MutableOrderStatusEvent statusEvent = new MutableOrderStatusEvent();
    private final MutableOrderRestateEvent restateEvent = new MutableOrderRestateEvent();

    public TradingMessages(CharSeqCounter idCounter) {
        this.idCounter = idCounter;
    }

    /** Remaining quantity counts the largest quantity among the working terms and pending replaces. */
    public void setUseMaxRemainingQuantity(boolean useMaxRemainingQuantity) {
        this.useMaxRemainingQuantity = useMaxRemainingQuantity;
    }

    /**
     * Each call advances the shared counter, so ids drawn here and inside fill or convert never
     * repeat.
     */
    public CharSequence nextEventId() {
        return idCounter.next();
    }

    public MutableOrderStatusEvent getOrderStatusEvent() {
        // Clears what the previous user left, so the has checks in fill see only what the caller
        // sets before passing it to enrich.
        orderStatusEvent.reuse();
        return orderStatusEvent;
    }

    public MutableOrderCancelEvent getOrderCancelEvent() {
        orderCancelEvent.reuse();
        return orderCancelEvent;
    }

    public MutableOrderRejectEvent getOrderRejectEvent() {
        orderRejectEvent.reuse();
        return orderRejectEvent;
    }

    public MutableOrderCancelRejectEvent getOrderCancelRejectEvent() {
        orderCancelRejectEvent.reuse();
        return orderCancelRejectEvent;
    }

    public MutableOrderReplaceRejectEvent getOrderReplaceRejectEvent() {
        orderReplaceRejectEvent.reuse();
        return orderReplaceRejectEvent;
    }

    public MutableOrderCancelRequest getCancelOrderRequest() {
        cancelOrderRequest.reuse();
        return cancelOrderRequest;
    }

    // requests to the order's destination

    public MutableOrderNewRequest enrich(OrderNewRequest request, Order order) {
        // Destination and currency are always set from the order, replacing any currency the
        // request carried.
        newRequest.copyFrom(request);
        newRequest.setDestinationId(order.getDestinationId());
        newRequest.setCurrency(order.getCurrency());
        return newRequest;
    }

    public OrderCancelRequest enrich(OrderCancelRequest request, Order order) {
        // Only the destination changes; every other field is kept as the request gave it.
        cancelRequest.copyFrom(request);
        cancelRequest.setDestinationId(order.getDestinationId());
        return cancelRequest;
    }

    /** A replace may leave out symbol and side, which cannot change; the destination gets them. */
    public OrderReplaceRequest enrich(OrderReplaceRequest request, Order order) {
        replaceRequest.copyFrom(request);
        // The destination is always replaced, while symbol, side and currency come from the order
        // only when the request lacks them.
        replaceRequest.setDestinationId(order.getDestinationId());
        if (!replaceRequest.hasSymbol())
            replaceRequest.setSymbol(order.getSymbol());
        if (!replaceRequest.hasSide())
            replaceRequest.setSide(order.getSide());
        if (!replaceRequest.hasCurrency())
            replaceRequest.setCurrency(order.getCurrency());
        return replaceRequest;
    }

    /** Asks the order's destination for the order's status on behalf of its source. */
    public OrderStatusRequest enrichOrderStatusRequest(Order order) {
        // Built from the order alone, so the buffer is cleared first to keep fields from the
        // previous status request out.
        statusRequest.reuse();
        statusRequest.setSourceId(order.getSourceId());
        statusRequest.setDestinationId(order.getDestinationId());
        statusRequest.setOrderId(order.getOrderId());
        statusRequest.setSymbol(order.getSymbol());
        statusRequest.setSide(order.getSide());
        statusRequest.setInstrumentType(order.getInstrumentType());
        return statusRequest;
    }

    // events to the order's source

    public OrderPendingNewEvent enrich(OrderPendingNewEvent event, Order order, @Alphanumeric long destination) {
        // The copy keeps whatever the inbound event set; fill only adds missing terms and
        // overwrites the execution totals.
        pendingNewEvent.copyFrom(event);
        return fill(pendingNewEvent, order, destination);
    }

    public OrderNewEvent enrich(OrderNewEvent event, Order order, @Alphanumeric long destination) {
        newEvent.copyFrom(event);
        return fill(newEvent, order, destination);
    }

    public OrderRejectEvent enrich(OrderRejectEvent event, Order order, @Alphanumeric long destination) {
        rejectEvent.copyFrom(event);
        return fill(rejectEvent, order, destination);
    }

    public OrderPendingCancelEvent enrich(OrderPendingCancelEvent event, Order order, @Alphanumeric long destination) {
        pendingCancelEvent.copyFrom(event);
        return fill(pendingCancelEvent, order, destination);
    }

    public OrderCancelEvent enrich(OrderCancelEvent event, Order order, @Alphanumeric long destination) {
        cancelEvent.copyFrom(event);
        return fill(cancelEvent, order, destination);
    }

    public OrderCancelRejectEvent enrich(OrderCancelRejectEvent event, Order order, @Alphanumeric long destination) {
        cancelRejectEvent.copyFrom(event);
        return fill(cancelRejectEvent, order, destination);
    }

    public OrderPendingReplaceEvent enrich(OrderPendingReplaceEvent event, Order order, @Alphanumeric long destination) {
        pendingReplaceEvent.copyFrom(event);
        return fill(pendingReplaceEvent, order, destination);
    }

    public OrderReplaceEvent enrich(OrderReplaceEvent event, Order order, @Alphanumeric long destination) {
        replaceEvent.copyFrom(event);
        return fill(replaceEvent, order, destination);
    }

    public OrderReplaceRejectEvent enrich(OrderReplaceRejectEvent event, Order order, @Alphanumeric long destination) {
        replaceRejectEvent.copyFrom(event);
        return fill(replaceRejectEvent, order, destination);
    }

    /**
     * Returns the mutable type so the caller can still change the trade fields after the order's
     * totals are filled in.
     */
    public MutableOrderTradeReportEvent enrich(OrderTradeReportEvent event, Order order, @Alphanumeric long destination) {
        tradeReportEvent.copyFrom(event);
        return fill(tradeReportEvent, order, destination);
    }

    public OrderTradeCancelEvent enrich(OrderTradeCancelEvent event, Order order, @Alphanumeric long destination) {
        tradeCancelEvent.copyFrom(event);
        return fill(tradeCancelEvent, order, destination);
    }

    public OrderTradeCorrectEvent enrich(OrderTradeCorrectEvent event, Order order, @Alphanumeric long destination) {
        tradeCorrectEvent.copyFrom(event);
        return fill(tradeCorrectEvent, order, destination);
    }

    public OrderStatusEvent enrich(OrderStatusEvent event, Order order, @Alphanumeric long destination) {
        statusEvent.copyFrom(event);
        return fill(statusEvent, order, destination);
    }

    public OrderRestateEvent enrich(OrderRestateEvent event, Order order, @Alphanumeric long destination) {
        restateEvent.copyFrom(event);
        return fill(restateEvent, order, destination);
    }

    // a venue's status event turned into the event it stands for; the caller sets trade quantity and price

    public MutableOrderTradeReportEvent enrichAsTradeReport(OrderStatusEvent event, Order order, @Alphanumeric long destination) {
        // Passes null rather than a fixed status, unlike the other conversions; the caller must
        // still set the trade quantity and price.
        return convert(tradeReportEvent, event, order, destination, null);
    }

    public OrderNewEvent enrichAsOpenEvent(OrderStatusEvent event, Order order, @Alphanumeric long destination) {
        return convert(newEvent, event, order, destination, OrderStatus.NEW);
    }

    public OrderPendingNewEvent enrichAsAckEvent(OrderStatusEvent event, Order order, @Alphanumeric long destination) {
        return convert(pendingNewEvent, event, order, destination, OrderStatus.PENDING_NEW);
    }

    public OrderRejectEvent enrichAsRejectEvent(OrderStatusEvent event, Order order, @Alphanumeric long destination) {
        return convert(rejectEvent, event, order, destination, OrderStatus.REJECTED);
    }

    /** Also used for the cancel that a fill leaving the order cancelled implies. */
    public MutableOrderCancelEvent enrichAsCancelEvent(OrderEvent event, Order order, @Alphanumeric long destination) {
        // Takes any OrderEvent, not only a status event, so a trade report that leaves the order
        // cancelled can be turned into a cancel.
        return convert(cancelEvent, event, order, destination, OrderStatus.CANCELED);
    }

    private <E extends MutableOrderEvent> E convert(E result, OrderEvent event, Order order, @Alphanumeric long destination, OrderStatus status) {
        // Cleared first because the source is a different event type, so no field from the
        // buffer's earlier use may survive into the converted event.
        result.reuse();
        result.copyFrom(event);
        // Set after the copy, so the chosen status replaces whatever status the source event
        // carried.
        result.setOrderStatus(status);
        // A converted event is a new event, so it always gets a fresh id rather than the source's;
        // fill then leaves this id alone.
        result.setEventId(nextEventId());
        return fill(result, order, destination);
    }

    /** Addresses the event to destination and completes it from the order. */
    public <E extends MutableOrderEvent> E fill(E event, Order order, @Alphanumeric long destination) {
        // The destination is always overwritten; every field after it up to the parent ids is
        // written only when the event lacks it.
        event.setDestinationId(destination);
        if (!event.hasOrderId())
            event.setOrderId(order.getOrderId());
        if (!event.hasOrderStatus())
            event.setOrderStatus(orderStatus(order.getState()));
        // External order id is tested against null rather than with a has method.
        if (event.getExternalOrderId() == null)
            event.setExternalOrderId(order.getExternalOrderId());
        if (!event.hasEventId())
            event.setEventId(nextEventId());
        if (!event.hasSymbol())
            event.setSymbol(order.getSymbol());
        if (!event.hasInstrumentType())
            event.setInstrumentType(order.getInstrumentType());
        if (!event.hasSide())
            event.setSide(order.getSide());
        if (!event.hasOrderType())
            event.setOrderType(order.getOrderType());
        if (!event.hasTimeInForce())
            event.setTimeInForce(order.getTimeInForce());
        // A missing quantity takes the order's working quantity, the size of its current terms.
        if (!event.hasQuantity())
            event.setQuantity(order.getWorkingQuantity());
        if (!event.hasLimitPrice())
            event.setLimitPrice(order.getLimitPrice());
        if (!event.hasStopPrice())
            event.setStopPrice(order.getStopPrice());
        if (!event.hasExpireTime())
            event.setExpireTime(order.getExpireTime());
        if (!event.hasCurrency())
            event.setCurrency(order.getCurrency());
        if (!event.hasExchangeId())
            event.setExchangeId(order.getExchangeId());
        if (!event.hasAccount())
            event.setAccount(order.getAccount());
        if (!event.hasTraderId())
            event.setTraderId(order.getTrader());
        if (!event.hasTraderGroup())
            event.setTraderGroup(order.getTraderGroup());
        if (!event.hasUserData())
            event.setUserData(order.getUserData());
        if (!event.hasModuleKey())
            event.setModuleKey(order.getModuleKey());
        if (!event.hasPortfolioKey())
            event.setPortfolioKey(order.getPortfolioKey());
        if (!event.hasParty())
            event.setParty(order.getParty());
        if (!event.hasClearingBroker())
            event.setClearingBroker(order.getClearingBroker());
        if (!event.hasClearingAccount())
            event.setClearingAccount(order.getClearingAccount());
        // Parent order id and parent source id come from the first order of the chain and are set
        // together, only when the event has no parent order id; otherwise the event's parent
        // source id is kept as it came.
        if (!event.hasParentOrderId()) {
            event.setParentOrderId(order.getFirstOrder().getParentOrderId());
            event.setParentSourceId(order.getFirstOrder().getParentSourceId());
        }
        // Cumulative quantity, average price and remaining quantity are always overwritten, so the
        // source sees the order's own totals even if the event carried others.
        event.setCumulativeQuantity(order.getTotalExecutedQuantity());
        event.setAveragePrice(order.getAveragePrice());
        event.setRemainingQuantity(remainingQuantity(order));
        return event;
    }

    private @Decimal long remainingQuantity(Order order) {
        // With the flag off, or once the order is final, the order's own remaining quantity is
        // used unchanged.
        if (!useMaxRemainingQuantity || order.isFinal())
            return order.getRemainingQuantity();
        // Starts from the working quantity and raises it to the largest pending replace. Example:
        // working 100, a pending replace to 150, executed 30 gives max 150, then 150 − 30 = 120; a
        // pending replace to 20 instead leaves 100 − 30 = 70.
        @Decimal long quantity = order.getWorkingQuantity();
        for (MutableOrderReplaceRequest replace : order.getPendingReplaces())
            quantity = Decimal64Utils.max(quantity, replace.getQuantity());
        // Clamped at zero: working 100 with 120 executed gives max(0, −20) = 0.
        return Decimal64Utils.max(Decimal64Utils.ZERO, Decimal64Utils.subtract(quantity, order.getTotalExecutedQuantity()));
    }

    /**
     * Maps the engine's order state to the status sent out. Any state not listed in the switch
     * falls to PENDING_NEW, which fill uses when an event carries no status.
     */
    public static OrderStatus orderStatus(OrderState state) {
        switch (state) {
            case OPEN:                  return OrderStatus.NEW;
            case OPEN_PARTIALLY_FILLED: return OrderStatus.PARTIALLY_FILLED;
            case COMPLETELY_FILLED:     return OrderStatus.COMPLETELY_FILLED;
            case CANCELLED:             return OrderStatus.CANCELED;
            case REJECTED:              return OrderStatus.REJECTED;
            default:                    return OrderStatus.PENDING_NEW;
        }
    }
}
