// Stand-in for a trading venue (outside code the engine hosts as a trade connector): a simulator without a market that fills IOC limit orders at their limit price.
package lansaren.ember.sim;

import lansaren.anvil.message.MutableShutdownResponse;
import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.service.ServiceWorkerAware;
import lansaren.anvil.util.clock.SystemEpochClock;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.trade.MutableOrderCancelRequest;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.message.trade.MutableOrderStatusEvent;
import lansaren.ember.message.trade.MutableOrderStatusRequest;
import lansaren.ember.message.trade.MutableSessionStatusEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderEntryRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.SessionStatus;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.ember.service.EmberServiceProxy;
import lansaren.ember.service.connector.TradeConnector;
import lansaren.ember.service.connector.TradeConnectorControllable;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

import java.util.ArrayDeque;

/**
 * Acknowledges new limit orders, fills IMMEDIATE_OR_CANCEL and FILL_OR_KILL ones in full at their limit price, keeps
 * the others open until cancelled or replaced and rejects every other order type (there is no market); see
 * SimulatedDestination. As leader it answers a request answerDelay ms after taking it, and takes no more while
 * maxRequestsInFlight requests wait for their answer (0: no limit): the engine's requests then stay in the
 * connector's queue (TradeConnectorControllable). Replayed requests are answered at once.
 */
public class SimulatorTradeConnector extends SimulatedDestination implements TradeConnector, TradeConnectorControllable, ServiceWorkerAware {

    private static final Log LOG = LogFactory.getLog(SimulatorTradeConnector.class);

    private final EmberServiceProxy ember;
    private final ArrayDeque<Answer> inFlight = new ArrayDeque<>();

    private int maxRequestsInFlight;
    private long answerDelay;
    private long externalOrderIds;

    public SimulatorTradeConnector(String name, EmberServiceProxy ember) {
        super(AlphanumericCodec.encode(name), name, ember, SystemEpochClock.INSTANCE);
        this.ember = ember;
    }

    @Override
    public void open() {
        LOG.info("Simulator %s opened").with(getName());
    }

    @Override
    public void close() {
        LOG.info("Simulator %s closed holding %s orders").with(getName()).with(orderCount());
    }

    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        boolean wasLeader = leader;
        leader = event.getNodeStatus() == NodeStatus.LEADER;
        if (leader && !wasLeader) {
            LOG.info("Simulator %s: session CONNECTED, holding %s orders").with(getName()).with(orderCount());
            MutableSessionStatusEvent status = new MutableSessionStatusEvent();
            status.setSourceId(getId());
            status.setStatus(SessionStatus.CONNECTED);
            status.setTimestamp(System.currentTimeMillis());
            ember.onSessionStatusEvent(status);
        }
    }

    @Override
    public void onShutdownRequest(ShutdownRequest request) {
        LOG.info("Simulator %s: shutdown requested").with(getName());
        MutableShutdownResponse response = new MutableShutdownResponse();
        response.setServiceId(getId());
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
        take(() -> super.onNewOrderRequest(copy));
    }

    @Override
    public void onCancelOrderRequest(OrderCancelRequest request) {
        MutableOrderCancelRequest copy = new MutableOrderCancelRequest(request);
        take(() -> super.onCancelOrderRequest(copy));
    }

    @Override
    public void onReplaceOrderRequest(OrderReplaceRequest request) {
        MutableOrderReplaceRequest copy = new MutableOrderReplaceRequest(request);
        take(() -> super.onReplaceOrderRequest(copy));
    }

    @Override
    public void onOrderStatusRequest(OrderStatusRequest request) {
        MutableOrderStatusRequest copy = new MutableOrderStatusRequest(request);
        take(() -> super.onOrderStatusRequest(copy));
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

    @Override
    protected MutableOrderStatusEvent newOrder(OrderNewRequest request) {
        MutableOrderStatusEvent order = super.newOrder(request);
        order.setExternalOrderId(getName() + '-' + (++externalOrderIds));
        return order;
    }

    @Override
    protected String rejectReason(OrderEntryRequest request) {
        return request.getOrderType() == OrderType.LIMIT ? null : "Simulator has no market: only limit orders are accepted";
    }

    @Override
    protected void accepted(MutableOrderStatusEvent order) {
        if (order.getTimeInForce() == TimeInForce.IMMEDIATE_OR_CANCEL || order.getTimeInForce() == TimeInForce.FILL_OR_KILL)
            fill(order, order.getLimitPrice());
    }
}
