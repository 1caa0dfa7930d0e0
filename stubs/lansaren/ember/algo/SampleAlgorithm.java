// Stand-in for a user's trading strategy (outside code the engine hosts as an algorithm): fills the orders routed to it at the last trade price of its market data.
package lansaren.ember.algo;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.message.MutableShutdownResponse;
import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.data.stream.MessageChannel;
import lansaren.ember.message.risk.KillSwitchEvent;
import lansaren.ember.message.trade.MutableOrderStatusEvent;
import lansaren.ember.message.trade.OrderEntryRequest;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.message.trade.oms.BinaryMessage;
import lansaren.ember.service.algorithm.Algorithm;
import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.sim.SimulatedDestination;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.timebase.api.messages.TradeMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last trade price of each symbol that its market supplier delivers. Acknowledges each new order routed to
 * it and fills it in full at that price, or rejects it when no trade of the symbol was seen; no order stays open, so
 * cancels and replaces are rejected (see SimulatedDestination). Each fill is also written to its output stream, which
 * the context creates in the tick database on the first fill, but only as leader.
 */
public class SampleAlgorithm extends SimulatedDestination implements Algorithm {

    private final AlgorithmContext context;
    private final String outputStream;
    private final Map<String, Long> lastTradePrices = new HashMap<>();
    private final AlgorithmFill fill = new AlgorithmFill();

    private MessageChannel<? super InstrumentMessage> output;

    public SampleAlgorithm(AlgorithmContext context, String outputStream) {
        super(context.getId(), context.getName(), context.getOMS(), context.getClock());
        this.context = context;
        this.outputStream = outputStream;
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
    protected String rejectReason(OrderEntryRequest request) {
        return lastTradePrices.containsKey(request.getSymbol().toString()) ? null : "No trade price of " + request.getSymbol();
    }

    @Override
    protected void accepted(MutableOrderStatusEvent order) {
        long price = lastTradePrices.get(order.getSymbol().toString());
        fill(order, price);
        if (leader)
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

    // What else the engine tells algorithms: not needed here.

    @Override public void onSessionStatusEvent(SessionStatusEvent event) { }
    @Override public void onBinaryMessage(BinaryMessage message) { }
    @Override public void onKillSwitchEvent(KillSwitchEvent event) { }
}
