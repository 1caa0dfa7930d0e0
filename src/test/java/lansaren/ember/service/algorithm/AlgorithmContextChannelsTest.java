/*
 * Builds an AlgorithmContextImpl on a tick database in a temporary folder, giving only a name,
 * log, clock, database and counter factory. It checks that an output channel for a stream that
 * does not exist is refused. It then checks that a trade sent to an output topic reaches an input
 * poller of the same name. The data-folder system property is set before the database opens and
 * cleared at the end.
 */
package lansaren.ember.service.algorithm;

import lansaren.anvil.util.clock.SystemEpochClock;
import lansaren.anvil.util.counter.NoOpCounterFactory;
import lansaren.data.stream.MessageChannel;
import lansaren.ember.service.algorithm.impl.AlgorithmContextImpl;
import lansaren.gflog.LogFactory;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.tickdb.comm.UnknownStreamException;
import lansaren.qsrv.hf.tickdb.pub.RemoteTickDB;
import lansaren.qsrv.hf.tickdb.pub.TickDBFactory;
import lansaren.timebase.api.messages.TradeMessage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The tick database channels an algorithm's context gives it, on a data folder of its own. */
class AlgorithmContextChannelsTest {

    @TempDir
    Path data;

    @Test
    void messagesOfAnOutputTopicReachAnInputPoller() throws Exception {
        // This must come before openFromUrl so the database uses the temporary folder.
        System.setProperty(TickDBFactory.HOME_PROPERTY, data.toString());
        try (RemoteTickDB timebase = TickDBFactory.openFromUrl("dxtick://localhost:8011", false)) {
            AlgorithmContextImpl context = new AlgorithmContextImpl(null, "ALGO1", 0, LogFactory.getLog("ALGO1"), null, null,
                    SystemEpochClock.INSTANCE, null, null, null, timebase, null, null, NoOpCounterFactory.INSTANCE, null, null, null, null,
                    null, null, false, false);
            // No "ticks" stream exists yet, and createOutputChannel does not create one.
            assertThrows(UnknownStreamException.class, () -> context.createOutputChannel("ticks"));

            MessageChannel<? super InstrumentMessage> topic = context.createOutputTopic("ticks", null, TradeMessage.class);
            List<String> polled = new ArrayList<>();
            // Each polled message is recorded as "class-name symbol".
            SourcePoller poller = context.createInputPoller("ticks", message -> polled.add(message.getClass().getSimpleName() + " " + message.getSymbol()));
            TradeMessage trade = new TradeMessage();
            trade.setSymbol("AAPL");
            topic.send(trade);
            // Polls until something arrives, every 20 ms, failing after 5 s.
            for (long deadline = System.currentTimeMillis() + 5_000; polled.isEmpty(); Thread.sleep(20)) {
                poller.poll(10);
                assertTrue(System.currentTimeMillis() < deadline, "nothing polled");
            }
            // Exactly one message came through, and it carries the trade's type and symbol.
            assertEquals(List.of("TradeMessage AAPL"), polled);
            poller.close();
            topic.close();
        } finally {
            // The property is cleared even on failure, so later tests do not inherit this folder.
            System.clearProperty(TickDBFactory.HOME_PROPERTY);
        }
    }
}
