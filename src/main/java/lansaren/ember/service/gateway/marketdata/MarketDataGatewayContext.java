/*
 * Carries what a market data gateway needs beyond the common gateway settings: the instrument
 * snapshot, the TimeBase connection, a poller factory and a cached clock. The constructor rejects
 * a missing poller factory. The two create methods hand their arguments straight to that factory,
 * which returns self-reconnecting pollers for a topic or for a set of streams.
 */
package lansaren.ember.service.gateway.marketdata;

import lansaren.anvil.util.clock.CachedEpochClock;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.efix.agent.AgentGatewayControl;
import lansaren.ember.service.InstrumentSnapshot;
import lansaren.ember.service.gateway.authentication.GatewayAuthentication;
import lansaren.ember.service.gateway.clientdb.api.GatewayClientInfo;
import lansaren.ember.service.gateway.common.CommonGatewayContext;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.topic.ConsumerPreferences;

import java.util.List;
import java.util.concurrent.ThreadFactory;

import javax.annotation.Nullable;

public class MarketDataGatewayContext extends CommonGatewayContext {
    private final InstrumentSnapshot instrumentSnapshot;
    private final DXTickDB timebase;
    private final MessagePollerFactory pollerFactory;
    private final CachedEpochClock cachedEpochClock;

    /**
     * name, epochClock, counterFactory, transportThreadFactory, gatewayClients, agent and
     * authentication go to CommonGatewayContext; the rest are kept here.
     */
    public MarketDataGatewayContext(
            String name, EpochClock epochClock, CachedEpochClock cachedEpochClock, CounterFactory counterFactory, ThreadFactory transportThreadFactory, 
            InstrumentSnapshot instrumentSnapshot, List<GatewayClientInfo> gatewayClients, MessagePollerFactory pollerFactory, DXTickDB timebase, AgentGatewayControl agent, GatewayAuthentication authentication) {
        super(name, epochClock, counterFactory, transportThreadFactory, gatewayClients, agent, authentication);
        this.cachedEpochClock = cachedEpochClock;
        // Only the poller factory is required; instrumentSnapshot and timebase are stored as
        // given, even when null.
        if (pollerFactory == null) {
            throw new IllegalStateException("Current version of Market Data Gateway cannot work without TimeBase");
        }

        this.instrumentSnapshot = instrumentSnapshot;
        this.pollerFactory = pollerFactory;
        this.timebase = timebase;

    }

    public InstrumentSnapshot getInstrumentSnapshot() {
        return instrumentSnapshot;
    }

    public MessagePollerFactory getPollerFactory() {
        return pollerFactory;
    }

    public DXTickDB getTimebase() {
        return timebase;
    }

    public CachedEpochClock getCachedEpochClock() {
        return cachedEpochClock;
    }

    /**
     * Creates poller which polls market feed for all updates from specified topic.
     * @param topicKey   Fully-qualified topic.
     * @param preferences Consumer preferences (raw/orderBook mode).
     * @return new poller
     */
    public AutoRecoveringPoller createMarketFeedTopicPoller(String topicKey, ConsumerPreferences preferences) {
        // A new poller comes from the factory on each call; nothing is cached in this context, so
        // two calls give two independent pollers.
        return pollerFactory.create(topicKey, preferences);
    }

    /**
     * Creates poller which polls market feed for all updates(polling cursor) from specified streams.
     * @param streamKeys keys of the streams to read
     * @return new poller
     */
    public AutoRecoveringPoller createMarketFeedStreamsPoller(List<String> streamKeys, ConsumerPreferences preferences, @Nullable List<String> types, String[] symbols, long warmUpInterval) {
        // types may be null; symbols is passed as given and, for the TimeBase factory, reaches the
        // cursor select unchanged.
        return pollerFactory.create(streamKeys, preferences, types, symbols, warmUpInterval);
    }
}
