/*
 * Feeds a MarketMessageHandler from a TimeBase topic through a polling consumer. poll connects
 * lazily, then lets the consumer push up to messageLimit messages into one processor that forwards
 * each to the handler. openCursor checks that the topic exists before creating the consumer, and
 * closeCursor closes it and clears the field that isConnected tests. The handler given to poll is
 * kept in a field because the processor is created once and reads it from there.
 */
package lansaren.ember.service.algorithm.impl;

import lansaren.anvil.util.CloseHelper;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.delay.Delay;
import lansaren.ember.service.MarketMessageHandler;
import lansaren.ember.util.ErrorThrottler;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.pub.TypeLoader;
import lansaren.qsrv.hf.tickdb.pub.RemoteTickDB;
import lansaren.qsrv.hf.tickdb.pub.topic.ConsumerPreferences;
import lansaren.qsrv.hf.tickdb.pub.topic.MessagePoller;
import lansaren.qsrv.hf.tickdb.pub.topic.MessageProcessor;
import lansaren.qsrv.hf.tickdb.pub.topic.TopicDB;

public class TimebaseTopicMarketSupplier extends AbstractMarketSupplier{
    private final String topicName;

    /**
     * Created once and reused by every poll; process reads the handler from marketMessageHandler
     * rather than from a captured argument.
     */
    private final MessageProcessor messageProcessor = this::process;

    private MessagePoller messagePoller;

    private MarketMessageHandler marketMessageHandler;

    public TimebaseTopicMarketSupplier(RemoteTickDB timebase, String topicName, EpochClock epochClock, Delay reconnectDelay, TypeLoader typeLoader, ErrorThrottler errorThrottler) {
        super(timebase, epochClock, reconnectDelay, typeLoader, errorThrottler);
        this.topicName = topicName;
    }

    @Override
    public boolean isConnected() {
        return messagePoller != null;
    }

    @Override
    protected void openCursor() {
        TopicDB topicDB = timebase.getTopicDB();

        // An unknown topic fails the connect attempt with IllegalArgumentException instead of
        // creating a consumer.
        if (!topicDB.listTopics().contains(topicName))
            throw new IllegalArgumentException("Unknown TimeBase topic \"" + topicName + '"');

        ConsumerPreferences cp = new ConsumerPreferences();
        // Messages are decoded into objects using the supplied typeLoader rather than delivered
        // raw.
        cp.raw = false;
        cp.typeLoader = typeLoader;
        messagePoller = topicDB.createPollingConsumer(topicName, cp);
    }

    @Override
    protected void closeCursor() {
        CloseHelper.close(messagePoller);
        messagePoller = null;
    }

    private void process(InstrumentMessage message) {
        try {
            // Exceptions from the handler are caught per message, so one failing message does not
            // count as a connection error.
            marketMessageHandler.onMarketMessage(message);
        } catch (Exception e) {
            if (errorThrottler.checkLimit())
                LOG.error("Service threw exception: %s").with(e);
        }
    }

    @Override
    public int poll(MarketMessageHandler service, int messageLimit) {
        int messageRead = 0;

        // Must be set before processMessages runs, since process calls whatever handler this field
        // holds.
        this.marketMessageHandler = service;

        try {
            // Short-circuit order: tryConnect runs only when no poller exists, and a true result
            // is relied on to have created messagePoller.
            if (messagePoller != null || tryConnect()) {
                messageRead = messagePoller.processMessages(messageLimit, messageProcessor);
            }
        } catch (Throwable e) {
            onConnectionError(e);
        }

        return messageRead;
    }


}
