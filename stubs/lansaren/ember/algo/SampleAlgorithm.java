// Stand-in for a user's trading strategy (outside code the engine hosts as an algorithm): fills the orders routed to it at the last trade price of its market data.
package lansaren.ember.algo;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.message.MutableShutdownResponse;
import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.data.stream.MessageChannel;
import lansaren.ember.message.risk.KillSwitchEvent;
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
import lansaren.ember.message.trade.MutableOrderCancelRejectEvent;
import lansaren.ember.message.trade.MutableOrderEvent;
import lansaren.ember.message.trade.MutableOrderNewEvent;
import lansaren.ember.message.trade.MutableOrderPendingNewEvent;
import lansaren.ember.message.trade.MutableOrderRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRejectEvent;
import lansaren.ember.message.trade.MutableOrderStatusEvent;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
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
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.message.trade.oms.BinaryMessage;
import lansaren.ember.service.OrderMessageHandler;
import lansaren.ember.service.algorithm.Algorithm;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.timebase.api.messages.TradeMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last trade price of each symbol that its market supplier delivers. Acknowledges each new order routed to
 * it (pending new, new) and fills it in full at that price, or rejects it when no trade of the symbol was seen; no
 * order stays open, so cancels and replaces are rejected, and status requests are answered from the orders it
 * answered. Each fill is also written to its output stream, which the context creates in the tick database on the
 * first fill. It sees the requests the engine replays from its journal, but sends events and writes only as leader.
 */
public class SampleAlgorithm implements Algorithm {

    private final AlgorithmContext context;
    private final OrderMessageHandler oms;
    private final String outputStream;
    private final Map<String, Long> lastTradePrices = new HashMap<>();
    private final Map<String, MutableOrderStatusEvent> orders = new HashMap<>();

    private final MutableOrderPendingNewEvent pendingNewEvent = new MutableOrderPendingNewEvent();
    private final MutableOrderNewEvent newEvent = new MutableOrderNewEvent();
    private final MutableOrderRejectEvent rejectEvent = new MutableOrderRejectEvent();
    private final MutableOrderTradeReportEvent tradeEvent = new MutableOrderTradeReportEvent();
    private final MutableOrderCancelRejectEvent cancelRejectEvent = new MutableOrderCancelRejectEvent();
    private final MutableOrderReplaceRejectEvent replaceRejectEvent = new MutableOrderReplaceRejectEvent();
    private final MutableOrderStatusEvent unknownEvent = new MutableOrderStatusEvent();
    private final AlgorithmFill fill = new AlgorithmFill();

    private MessageChannel<? super InstrumentMessage> output;
    private boolean leader;
    private long eventCount = System.currentTimeMillis() * 1000;

    public SampleAlgorithm(AlgorithmContext context, String outputStream) {
        this.context = context;
        this.oms = context.getOMS();
        this.outputStream = outputStream;
    }

    @Override
    public long getId() {
        return context.getId();
    }

    @Override
    public String getName() {
        return context.getName();
    }

    @Override
    public void open() {
        context.getLogger().info("Algorithm %s opened, output stream %s").with(getName()).with(outputStream);
    }

    @Override
    public void close() {
        if (output != null)
            output.close();
        context.getLogger().info("Algorithm %s closed, trade prices of %s symbols").with(getName()).with(lastTradePrices.size());
    }

    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        leader = event.getNodeStatus() == NodeStatus.LEADER;
    }

    @Override
    public void onShutdownRequest(ShutdownRequest request) {
        MutableShutdownResponse response = new MutableShutdownResponse();
        response.setServiceId(getId());
        context.getShutdownResponseHandler().onShutdownResponse(response);
    }

    @Override
    public void onMarketMessage(InstrumentMessage message) {
        if (message instanceof TradeMessage && !Double.isNaN(((TradeMessage) message).getPrice()))
            lastTradePrices.put(message.getSymbol().toString(), Decimal64Utils.fromDouble(((TradeMessage) message).getPrice()));
    }

    @Override
    public void onNewOrderRequest(OrderNewRequest request) {
        MutableOrderStatusEvent order = new MutableOrderStatusEvent();
        order.setSourceId(getId());
        order.setDestinationId(request.getSourceId());
        order.setOrderId(request.getOrderId().toString());
        order.setSymbol(request.getSymbol().toString());
        order.setSide(request.getSide());
        order.setOrderType(request.getOrderType());
        order.setTimeInForce(request.getTimeInForce());
        order.setQuantity(request.getQuantity());
        order.setLimitPrice(request.getLimitPrice());
        order.setCumulativeQuantity(Decimal64Utils.ZERO);
        order.setRemainingQuantity(request.getQuantity());
        orders.put(key(request.getSourceId(), request.getOrderId()), order);
        Long price = lastTradePrices.get(order.getSymbol().toString());
        if (price == null) {
            order.setOrderStatus(OrderStatus.REJECTED);
            if (leader) {
                set(rejectEvent, order).setReason("No trade price of " + order.getSymbol());
                oms.onOrderRejectEvent(rejectEvent);
            }
            return;
        }
        order.setOrderStatus(OrderStatus.PENDING_NEW);
        if (leader)
            oms.onOrderPendingNewEvent(set(pendingNewEvent, order));
        order.setOrderStatus(OrderStatus.NEW);
        if (leader)
            oms.onOrderNewEvent(set(newEvent, order));
        order.setOrderStatus(OrderStatus.COMPLETELY_FILLED);
        order.setCumulativeQuantity(order.getQuantity());
        order.setRemainingQuantity(Decimal64Utils.ZERO);
        order.setAveragePrice(price);
        if (!leader)
            return;
        set(tradeEvent, order);
        tradeEvent.setTradeQuantity(order.getQuantity());
        tradeEvent.setTradePrice(price);
        oms.onOrderTradeReportEvent(tradeEvent);
        write(order, price);
    }

    /** The fill to the output stream; a failure of the tick database is logged, the order is filled anyway. */
    private void write(MutableOrderStatusEvent order, long price) {
        try {
            if (output == null)
                output = context.createOutputChannel(outputStream, null, AlgorithmFill.class);
            fill.setSymbol(order.getSymbol());
            fill.setTimeStampMs(context.getClock().time());
            fill.set(order.getOrderId(), order.getSide(), order.getQuantity(), price);
            output.send(fill);
        } catch (RuntimeException e) {
            context.getLogger().warn("Algorithm %s: fill of %s not written to %s: %s").with(getName()).with(order.getOrderId()).with(outputStream).with(e);
        }
    }

    @Override
    public void onCancelOrderRequest(OrderCancelRequest request) {
        if (!leader)
            return;
        MutableOrderStatusEvent order = orders.get(key(request.getSourceId(), request.getOrderId()));
        address(cancelRejectEvent, order, request.getSourceId(), request.getOrderId());
        cancelRejectEvent.setRequestId(request.getRequestId());
        cancelRejectEvent.setReason(order == null ? "Unknown order" : "Order is not open");
        oms.onOrderCancelRejectEvent(cancelRejectEvent);
    }

    @Override
    public void onReplaceOrderRequest(OrderReplaceRequest request) {
        if (!leader)
            return;
        MutableOrderStatusEvent order = orders.get(key(request.getSourceId(), request.getOriginalOrderId()));
        address(replaceRejectEvent, order, request.getSourceId(), request.getOriginalOrderId());
        replaceRejectEvent.setOrderId(request.getOrderId());
        replaceRejectEvent.setOriginalOrderId(request.getOriginalOrderId());
        replaceRejectEvent.setReason(order == null ? "Unknown order" : "Order is not open");
        oms.onOrderReplaceRejectEvent(replaceRejectEvent);
    }

    @Override
    public void onOrderStatusRequest(OrderStatusRequest request) {
        if (!leader)
            return;
        MutableOrderStatusEvent order = orders.get(key(request.getSourceId(), request.getOrderId()));
        if (order == null) {
            address(unknownEvent, null, request.getSourceId(), request.getOrderId());
            unknownEvent.setOrderUnknown(true);
        }
        MutableOrderStatusEvent status = order != null ? set(order, order) : unknownEvent;
        status.setLastReport(true);
        oms.onOrderStatusEvent(status);
    }

    /** The event with the order's fields, a new event id and the time. */
    private <E extends MutableOrderEvent> E set(E event, MutableOrderStatusEvent order) {
        if (event != order) {
            event.reuse();
            event.copyFrom(order);
        }
        event.setEventId(Long.toString(++eventCount));
        event.setTimestamp(context.getClock().time());
        return event;
    }

    private void address(MutableOrderEvent event, MutableOrderStatusEvent order, long sourceId, CharSequence orderId) {
        if (order != null) {
            set(event, order);
            return;
        }
        event.reuse();
        event.setSourceId(getId());
        event.setDestinationId(sourceId);
        event.setOrderId(orderId);
        event.setEventId(Long.toString(++eventCount));
        event.setTimestamp(context.getClock().time());
    }

    private static String key(long sourceId, CharSequence orderId) {
        return sourceId + ":" + orderId;
    }

    // Events of the orders it answered, handed back by the engine, and what else the engine tells algorithms: not needed here.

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
    @Override public void onSessionStatusEvent(SessionStatusEvent event) { }
    @Override public void onBinaryMessage(BinaryMessage message) { }
    @Override public void onKillSwitchEvent(KillSwitchEvent event) { }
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
