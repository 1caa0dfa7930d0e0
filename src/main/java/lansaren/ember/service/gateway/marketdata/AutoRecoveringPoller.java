/*
 * Keeps a market data message poller running across failures by holding the current poller and a
 * supplier that builds a new one. Any exception from creating or polling a poller goes to
 * initiateReconnect, which closes and drops the poller and starts a ReconnectDelay. Until that
 * delay expires, processMessages returns 0; after it, processMessages calls the supplier again.
 * The clock is shared between the delay, the last-poll timestamp and the warning log.
 */
package lansaren.ember.service.gateway.marketdata;

import lansaren.anvil.util.ReconnectDelay;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.clock.CachedEpochClock;
import lansaren.anvil.util.delay.Delay;
import lansaren.gflog.LogEntryTemplate;
import lansaren.qsrv.hf.tickdb.pub.topic.MessagePoller;
import lansaren.qsrv.hf.tickdb.pub.topic.MessageProcessor;
import lansaren.util.lang.Util;

import java.util.function.Supplier;

import javax.annotation.Nonnull;

/**
 * Wraps {@link MessagePoller} and tries to reconnect if failure happened.
 */
public class AutoRecoveringPoller implements MessagePoller {

    private final String gatewayName;
    private final Supplier<MessagePoller> messagePollerProvider;
    /**
     * Null between a failure and the next successful supplier call; isConnected reports exactly
     * this.
     */
    private MessagePoller poller;
    private final ReconnectDelay reconnectDelay;
    private final CachedEpochClock clock;

    @Timestamp
    private long lastPoll = Long.MIN_VALUE;

    AutoRecoveringPoller(CachedEpochClock clock, Delay reconnectDelay, String gatewayName, Supplier<MessagePoller> messagePollerProvider) {
        this.gatewayName = gatewayName;
        this.messagePollerProvider = messagePollerProvider;
        // The first poller is built eagerly, so a failure here propagates out of the constructor
        // instead of entering the reconnect path.
        this.poller = messagePollerProvider.get();
        this.reconnectDelay = new ReconnectDelay(clock, reconnectDelay);
        this.clock = clock;
    }

    @Override
    public int processMessages(int limit, @Nonnull MessageProcessor processor) {
        try {
            // wait reconnect timeout 
            if (poller == null) {
                if (!reconnectDelay.expired()) {
                    return 0;
                }

                // onTry is recorded before the attempt; if get throws, onSuccess is skipped and
                // the catch below reaches onFail through initiateReconnect.
                reconnectDelay.onTry();
                poller = messagePollerProvider.get();
                reconnectDelay.onSuccess();
            }

            // Stamped before polling, so a failure inside processMessages still leaves the time of
            // that attempt for the log.
            lastPoll = clock.time();
            return poller.processMessages(limit, processor);
        } catch (Exception e) {
            initiateReconnect(e.getMessage());
            return 0;
        }
    }

    /**
     * Notifies that current poller is no longer valid and reconnect should be initiated.
     */
    public void initiateReconnect(String error) {
        Util.close(poller);
        poller = null;

        // start connection delay period
        reconnectDelay.onFail();

        LogEntryTemplate logEntry = TimeBaseMessagePollerFactory.LOG.warn("Poller for market data gateway %s was closed due to \"%s\" error. Delay before next connect attempt: %s ms. Last poll: %s. Time since last poll (ms): %s")
                .with(gatewayName)
                .with(error)
                .with(reconnectDelay.getCurrentDelay());

        // Without a previous poll the two trailing placeholders get N/A rather than a time
        // computed from Long.MIN_VALUE.
        if (lastPoll > Long.MIN_VALUE) {
            logEntry
                .withTimestamp(lastPoll)
                .with(clock.time() - lastPoll);
        } else {
            logEntry
                .with("N/A")
                .with("N/A");
        }
    }

    public boolean isConnected() {
        return poller != null;
    }

    @Override
    public byte getBufferFillPercentage() {
        return poller.getBufferFillPercentage();
    }


    @Override
    public void close() {
        Util.close(poller);
    }
}
