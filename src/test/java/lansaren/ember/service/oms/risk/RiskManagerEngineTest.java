/*
 * Builds the engine from the fixture settings with timebase enabled and plugs in two recording
 * services. One is a trade gateway "GW" and the other is the message bus. The test then drives a
 * single scenario in order: the shipped order-size limit, a risk-table update for source GW and
 * its snapshot, a fill, two position queries, and a kill-switch halt and resume. The recorders
 * turn the engine's callbacks into short strings on a shared queue, and await reads that queue.
 * Each step therefore relies on the state the earlier steps left behind, including the order ids
 * O1 to O5.
 */
package lansaren.ember.service.oms.risk;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.anvil.util.counter.NoOpCounter;
import lansaren.ember.message.risk.KillSwitchAction;
import lansaren.ember.message.risk.MutableKillSwitchRequest;
import lansaren.ember.message.risk.MutableRiskCondition;
import lansaren.ember.message.risk.MutableRiskLimit;
import lansaren.ember.message.risk.MutableRiskTableCommand;
import lansaren.ember.message.risk.MutableRiskTableSnapshotRequest;
import lansaren.ember.message.risk.MutableRiskUpdateRequest;
import lansaren.ember.message.risk.ProjectionKey;
import lansaren.ember.message.risk.RiskTableCommandType;
import lansaren.ember.message.risk.RiskTableSnapshotResponse;
import lansaren.ember.message.risk.RiskUpdateResponse;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.message.trade.Side;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.ember.message.trade.oms.MutablePositionRequest;
import lansaren.ember.message.trade.oms.PositionReport;
import lansaren.ember.service.EmberServiceProxy;
import lansaren.ember.service.ProgramFixture;
import lansaren.ember.service.bus.MessageBusService;
import lansaren.ember.service.engine.EmberEngineBuilder;
import lansaren.ember.service.gateway.trade.TradeGateway;
import lansaren.util.collections.generated.ObjectArrayList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertNotNull;

/** The risk manager of the shipped settings in the program started from EmberEngineBuilder, through the engine proxy. */
class RiskManagerEngineTest {

    /**
     * This id is used both as the gateway's service id and as the source of every order, snapshot,
     * position query and kill switch. That is why the Source risk row keyed "GW" applies to these
     * orders.
     */
    private static final long GATEWAY = AlphanumericCodec.encode("GW");

    @TempDir
    Path work;

    /**
     * Recorder callbacks add to this queue and await polls it. Being a blocking queue lets await
     * wait for an event that has not arrived yet.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Must be set before service() runs, because service passes its current value to the recorder.
     * It is assigned before both services are added.
     */
    private EmberServiceProxy view;
    /**
     * Pre-incremented in order(), so the first order is O1. The awaited strings name these ids, so
     * the calls to order() must keep their sequence.
     */
    private int orders;

    @Test
    void limitsTablesPositionsAndKillSwitch() throws Exception {
        Properties settings = ProgramFixture.settings(work);
        settings.setProperty("timebase.enabled", "true");
        EmberEngineBuilder builder = new EmberEngineBuilder(settings);
        EmberServiceProxy ember = builder.build();
        view = ember.viewOf(NoOpCounter.INSTANCE, NoOpCounter.INSTANCE);
        builder.getEngine().addTradeGateway(service(TradeGateway.class, GATEWAY));
        builder.getEngine().addMessageBusService(service(MessageBusService.class, MessageBusService.ID));
        // Both services are added before the engine is opened.
        ember.open();
        try {
            await("session CONNECTED");
            order(200000, TimeInForce.DAY);
            // The shipped settings cap order size at 100000, as the expected reject text shows, so
            // 200000 is refused.
            await("reject O1 Order size 200000 exceeds maximum 100000");

            MutableRiskUpdateRequest update = new MutableRiskUpdateRequest();
            update.setRequestId("U1");
            update.setProjection("Source");
            // A single UPDATE command that sets MaxOrderSize 500 and MaxOpenOrders 2 for the row
            // whose Source is GW.
            update.setCommands(list(command()));
            view.onRiskUpdateRequest(update);
            await("risk update U1 true");
            MutableRiskTableSnapshotRequest snapshot = new MutableRiskTableSnapshotRequest();
            snapshot.setRequestId("S1");
            snapshot.setProjection("Source");
            snapshot.setSourceId(GATEWAY);
            view.onRiskTableSnapshotRequest(snapshot);
            // The recorder builds this text as the condition values followed by name=value for
            // each limit. So the row reads "GW MaxOrderSize=500 MaxOpenOrders=2".
            await("risk table S1 GW MaxOrderSize=500 MaxOpenOrders=2");
            order(600, TimeInForce.DAY);
            // 600 exceeds the new 500, so the Source row now overrides the 100000 limit for orders
            // from GW.
            await("reject O2 Order size 600 exceeds maximum 500");

            order(400, TimeInForce.IMMEDIATE_OR_CANCEL);
            // 400 is within 500, and an IOC order is expected to fill at once.
            await("trade O3");
            MutablePositionRequest position = new MutablePositionRequest();
            position.setRequestId("P1");
            position.setProjection("Source/Symbol");
            position.setSourceId(GATEWAY);
            view.onPositionRequest(position);
            // The position is grouped by source and then symbol. The average cost shows as 1.085
            // because the 1.0850 limit price is printed with its trailing zeros stripped.
            await("position P1 EUR/USD 400 1.085");
            // The same request object is reused, so projection and sourceId carry over and only
            // the request id and src change.
            position.setRequestId("P2");
            position.setSrc(AlphanumericCodec.encode("OTHER"));
            view.onPositionRequest(position);
            // With src set to "OTHER", the report is expected to carry an error message in place
            // of a position.
            await("position P2 Bad query condition");

            killSwitch(KillSwitchAction.HALT);
            order(100, TimeInForce.IMMEDIATE_OR_CANCEL);
            // While halted, even a small order is rejected with the halt reason.
            await("reject O4 Trading is HALTED");
            killSwitch(KillSwitchAction.RESUME);
            order(100, TimeInForce.IMMEDIATE_OR_CANCEL);
            // After RESUME, the same order goes through again.
            await("trade O5");
        } finally {
            // Closing in finally stops the engine even when an await fails.
            ember.close();
        }
    }

    /**
     * Builds the update: one condition, Source equal to GW, plus two limits whose values are sent
     * as text.
     */
    private static MutableRiskTableCommand command() {
        MutableRiskCondition source = new MutableRiskCondition();
        source.setProjectionKey(ProjectionKey.Source);
        source.setValue("GW");
        MutableRiskTableCommand command = new MutableRiskTableCommand();
        command.setCmdType(RiskTableCommandType.UPDATE);
        command.setConditions(list(source));
        command.setLimits(list(limit("MaxOrderSize", "500"), limit("MaxOpenOrders", "2")));
        return command;
    }

    private static MutableRiskLimit limit(String name, String value) {
        MutableRiskLimit limit = new MutableRiskLimit();
        limit.setName(name);
        limit.setValue(value);
        return limit;
    }

    @SafeVarargs
    private static <T> ObjectArrayList<T> list(T... items) {
        ObjectArrayList<T> list = new ObjectArrayList<>();
        for (T item : items)
            list.add(item);
        return list;
    }

    private void killSwitch(KillSwitchAction action) {
        MutableKillSwitchRequest request = new MutableKillSwitchRequest();
        request.setSourceId(GATEWAY);
        request.setAction(action);
        request.setReason("test");
        view.onKillSwitchRequest(request);
    }

    /**
     * Every order is a BUY of EUR/USD at 1.0850 from GW to SIM, and only the quantity and time in
     * force change between calls.
     */
    private void order(long quantity, TimeInForce timeInForce) {
        MutableOrderNewRequest request = new MutableOrderNewRequest();
        request.setSourceId(GATEWAY);
        request.setDestinationId(AlphanumericCodec.encode("SIM"));
        request.setOrderId("O" + ++orders);
        request.setSymbol("EUR/USD");
        request.setSide(Side.BUY);
        request.setQuantity(Decimal64Utils.fromLong(quantity));
        request.setLimitPrice(Decimal64Utils.parse("1.0850"));
        request.setOrderType(OrderType.LIMIT);
        request.setTimeInForce(timeInForce);
        request.setTimestamp(System.currentTimeMillis());
        view.onNewOrderRequest(request);
    }

    /** A service that answers shutdown and records the events of this test. */
    private <T> T service(Class<T> type, long id) {
        // The recorder passes each callback's method name and argument to this lambda. Only the
        // cases listed produce an event, and any other method falls through the switch and records
        // nothing.
        return ProgramFixture.recorder(type, id, view, (method, arg) -> {
            switch (method) {
                case "onSessionStatusEvent":
                    events.add("session " + ((SessionStatusEvent) arg).getStatus());
                    break;
                case "onOrderRejectEvent":
                    events.add("reject " + ((OrderRejectEvent) arg).getOrderId() + ' ' + ((OrderRejectEvent) arg).getReason());
                    break;
                case "onOrderTradeReportEvent":
                    events.add("trade " + ((OrderEvent) arg).getOrderId());
                    break;
                case "onRiskUpdateResponse":
                    events.add("risk update " + ((RiskUpdateResponse) arg).getRequestId() + ' ' + ((RiskUpdateResponse) arg).isSuccess());
                    break;
                case "onRiskTableSnapshotResponse":
                    RiskTableSnapshotResponse table = (RiskTableSnapshotResponse) arg;
                    StringBuilder row = new StringBuilder("risk table " + table.getRequestId());
                    // hasConditions is tested in the loop condition before getConditions is read,
                    // so a table without conditions adds nothing to the row. The limits loop below
                    // works the same way.
                    for (int i = 0; table.hasConditions() && i < table.getConditions().size(); i++)
                        row.append(' ').append(table.getConditions().get(i).getValue());
                    for (int i = 0; table.hasLimits() && i < table.getLimits().size(); i++)
                        row.append(' ').append(table.getLimits().get(i).getName()).append('=').append(table.getLimits().get(i).getValue());
                    events.add(row.toString());
                    break;
                case "onPositionReport":
                    PositionReport report = (PositionReport) arg;
                    // A non-null error message takes the place of the symbol, size and average
                    // cost.
                    events.add("position " + report.getRequestId() + ' ' + (report.getErrorMessage() != null ? report.getErrorMessage() :
                            report.getSymbol() + " " + Decimal64Utils.toString(report.getSize()) + ' ' + Decimal64Utils.toString(report.getAverageCost())));
                    break;
            }
        });
    }

    /** Waits for the event, passing over the others. */
    private void await(String expected) throws InterruptedException {
        // Starting from "" makes the loop poll at least once. Events that do not match are thrown
        // away, so expected events have to be awaited in the order they arrive.
        for (String event = ""; !event.equals(expected); ) {
            event = events.poll(10, TimeUnit.SECONDS);
            // poll gives null after 10 seconds without an event, and the assertion then fails with
            // "no " plus the text it was waiting for.
            assertNotNull(event, "no " + expected);
        }
    }
}
