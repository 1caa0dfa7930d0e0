/*
 * Builds AutoRecoveringPoller instances whose supplier opens a TimeBase topic consumer or a
 * CursorPoller over streams. The supplier runs once in the poller's constructor and again on every
 * reconnect, so each attempt logs and reads the clock anew.
 */
package lansaren.ember.service.gateway.marketdata;

import lansaren.anvil.util.clock.CachedEpochClock;
import lansaren.anvil.util.delay.Delay;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.topic.ConsumerPreferences;

import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Creates {@link AutoRecoveringPoller} which reads messages from TimeBase
 */
@ParametersAreNonnullByDefault
public class TimeBaseMessagePollerFactory implements MessagePollerFactory {

    /**
     * Shared with AutoRecoveringPoller and CursorPoller, which log through
     * TimeBaseMessagePollerFactory.LOG; it is named after CursorPoller.
     */
    static final Log LOG = LogFactory.getLog(CursorPoller.class);

    private final CachedEpochClock clock;
    private final Delay reconnectDelay;
    private final DXTickDB timebase;
    private final String gatewayName;

    public TimeBaseMessagePollerFactory(CachedEpochClock clock, Delay reconnectDelay, DXTickDB timebase, String gatewayName) {
        this.clock = clock;
        this.reconnectDelay = reconnectDelay;
        this.timebase = timebase;
        this.gatewayName = gatewayName;
    }

    @Override
    public AutoRecoveringPoller create(String topicKey, ConsumerPreferences preferences) {
        return new AutoRecoveringPoller(clock, reconnectDelay, gatewayName, () -> {
            // Read per attempt, so a reconnect logs its own time, not the time create was called.
            long now = clock.time();
            LOG.info("Opening topic poller for market data gateway %s for topic %s at timestamp %s")
                    .with(gatewayName)
                    .with(topicKey)
                    .with(now);

            return timebase.getTopicDB().createPollingConsumer(topicKey, preferences);
        });

    }

    @Override
    public AutoRecoveringPoller create(List<String> streamKeys, ConsumerPreferences preferences, @Nullable List<String> types, @Nullable String[] symbols, long warmUpInterval) {
        return new AutoRecoveringPoller(clock, reconnectDelay, gatewayName, () -> {
            // Converted on every attempt; a null list stays null, and an empty list becomes an
            // empty array.
            String[] typesArray = types == null ? null : types.toArray(new String[0]);
            // Because CursorPoller reads the clock itself, a reconnect starts a single-stream
            // cursor at the reconnect time minus warmUpInterval.
            return new CursorPoller(timebase, streamKeys, symbols, preferences, typesArray, warmUpInterval, gatewayName, clock);
        });
    }

}
