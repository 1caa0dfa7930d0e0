/*
 * Builds the whole program with EmberEngineBuilder and checks that orders reach the simulator
 * destination SIM, survive a restart, and that a failed build releases the Aeron media driver. For
 * each start, a recording gateway is added to the built engine. It turns session status and order
 * events into strings, which go into the `events` queue. await drains that queue until it sees an
 * expected string. The restart test runs two programs one after the other on the same settings
 * file and therefore the same engine directory.
 */
package lansaren.ember.service.engine;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.anvil.util.counter.NoOpCounter;
import lansaren.ember.message.trade.MutableOrderCancelRequest;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderStatusRequest;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.message.trade.Side;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.ember.service.EmberServiceProxy;
import lansaren.ember.service.ProgramFixture;
import lansaren.ember.service.gateway.trade.TradeGateway;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EmberEngineBuilderTest {

    /**
     * GATEWAY is the source on every request and the id of the recording gateway; SIM is the
     * destination.
     */
    private static final long GATEWAY = AlphanumericCodec.encode("GW");
    private static final long SIM = AlphanumericCodec.encode("SIM");

    /**
     * Per test, so each test gets a fresh engine directory.
     */
    @TempDir
    Path work;

    /**
     * Blocking, so await can wait with a timeout for events the engine delivers to the gateway.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private EmberServiceProxy ember;
    private EmberServiceProxy view;

    @Test
    void ordersReachTheSimulatorAndSurviveARestart() throws Exception {
        // The settings are written to a file so that start goes through loadSettings, and both
        // starts read the same file.
        Path settingsFile = work.resolve("ember.properties");
        Properties settings = ProgramFixture.settings(work.resolve("engine"));
        try (Writer out = Files.newBufferedWriter(settingsFile)) {
            settings.store(out, null);
        }

        start(settingsFile);
        // An immediate-or-cancel limit order is expected to come back completely filled from the
        // simulator.
        view.onNewOrderRequest(order("IOC1", OrderType.LIMIT, TimeInForce.IMMEDIATE_OR_CANCEL));
        await("onOrderTradeReportEvent IOC1 COMPLETELY_FILLED");

        // A DAY order rests as NEW, which gives the cancel below a live order to act on.
        view.onNewOrderRequest(order("DAY1", OrderType.LIMIT, TimeInForce.DAY));
        await("onOrderNewEvent DAY1 NEW");
        MutableOrderCancelRequest cancel = new MutableOrderCancelRequest();
        cancel.setSourceId(GATEWAY);
        cancel.setDestinationId(SIM);
        cancel.setOrderId("DAY1");
        cancel.setRequestId("C1");
        cancel.setTimestamp(System.currentTimeMillis());
        view.onCancelOrderRequest(cancel);
        await("onOrderCancelEvent DAY1 CANCELED");

        // The market order is expected to be rejected.
        view.onNewOrderRequest(order("MKT1", OrderType.MARKET, TimeInForce.DAY));
        await("onOrderRejectEvent MKT1 REJECTED");
        // The first program must be closed before the second one opens the same engine directory.
        ember.close();

        start(settingsFile);
        MutableOrderStatusRequest status = new MutableOrderStatusRequest();
        status.setSourceId(GATEWAY);
        status.setDestinationId(SIM);
        status.setOrderId("IOC1");
        status.setTimestamp(System.currentTimeMillis());
        // IOC1 was filled in the first run, so a COMPLETELY_FILLED answer shows the order state
        // was restored after the restart.
        view.onOrderStatusRequest(status);
        await("onOrderStatusEvent IOC1 COMPLETELY_FILLED");
        ember.close();
    }

    /** A start that fails after the Aeron media driver is up (here on an unknown client database) closes it and throws. */
    @Test
    void failedStartClosesWhatItOpened() throws Exception {
        Properties settings = ProgramFixture.settings(work.resolve("engine"));
        settings.setProperty("bus.aeron.enabled", "true");
        settings.setProperty("bus.aeron.publicationChannel", "aeron:ipc");
        settings.setProperty("bus.aeron.subscriptionChannel", "aeron:ipc");
        settings.setProperty("gateway.echo", "ECHO1");
        // An unknown client database factory makes build fail after the media driver is already
        // up; the message must name the factory.
        settings.setProperty("clientdb.factory", "nope");
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class, () -> new EmberEngineBuilder(settings).build());
        assertTrue(error.getMessage().contains("nope"), error.getMessage());
        // The driver's directory under the engine directory must be gone, which is how this test
        // tells the driver was closed.
        assertFalse(Files.exists(work.resolve("engine").resolve("aeron")), "media driver still running");
    }

    /** Builds the program from the settings file with a gateway that records what the engine sends it. */
    private void start(Path settingsFile) throws IOException, InterruptedException {
        EmberEngineBuilder builder = new EmberEngineBuilder(EmberEngineBuilder.loadSettings(settingsFile.toString()));
        ember = builder.build();
        // The view gives the recording gateway its link to the engine, and the test sends requests
        // through it.
        view = ember.viewOf(NoOpCounter.INSTANCE, NoOpCounter.INSTANCE);
        // The gateway is added after build but before open, so it is present for the CONNECTED
        // status awaited below.
        builder.getEngine().addTradeGateway(ProgramFixture.recorder(TradeGateway.class, GATEWAY, view, (method, arg) -> {
            // Events become "method status" or "method orderId status", e.g. "onOrderNewEvent DAY1
            // NEW"; all other arguments are ignored.
            if (arg instanceof SessionStatusEvent)
                events.add(method + ' ' + ((SessionStatusEvent) arg).getStatus());
            else if (arg instanceof OrderEvent)
                events.add(method + ' ' + ((OrderEvent) arg).getOrderId() + ' ' + ((OrderEvent) arg).getOrderStatus());
        }));
        ember.open();
        // start returns only once the gateway has seen its session connect.
        await("onSessionStatusEvent CONNECTED");
    }

    private static MutableOrderNewRequest order(String orderId, OrderType type, TimeInForce timeInForce) {
        MutableOrderNewRequest request = new MutableOrderNewRequest();
        request.setSourceId(GATEWAY);
        request.setDestinationId(SIM);
        request.setOrderId(orderId);
        request.setSymbol("EUR/USD");
        request.setSide(Side.BUY);
        request.setQuantity(Decimal64Utils.fromLong(1000));
        // Only limit orders get a price; the market order is sent without one.
        if (type == OrderType.LIMIT)
            request.setLimitPrice(Decimal64Utils.parse("1.0850"));
        request.setOrderType(type);
        request.setTimeInForce(timeInForce);
        request.setTimestamp(System.currentTimeMillis());
        return request;
    }

    /** Waits for the event, passing over the others. */
    private void await(String expected) throws InterruptedException {
        // Starting from "" makes the loop poll at least once. Events that don't match are
        // discarded, so an event consumed by an earlier await can't be awaited again. Each poll
        // waits up to 10 s, and a timeout fails the test.
        for (String event = ""; !event.equals(expected); ) {
            event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(event, "no " + expected);
        }
    }
}
