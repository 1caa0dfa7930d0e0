/*
 * Base for senders that build one market-data message per order book update and send the same
 * bytes to every subscriber. A subclass fills messageBuilder in copyOrderBook and uses
 * addBaseCommonMarketDataFields for the header fields. sendMarketDataUpdate then maps a
 * subscription id to its client and passes the buffer and the builder's current size to the
 * gateway, so it must follow copyOrderBook for the same book. The send queue is only read here, to
 * decide whether there is room to publish.
 */
package lansaren.ember.service.gateway.marketdata.lansaren;

import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.buffer.UnsafeBuffer;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;
import lansaren.efix.message.builder.FastMessageBuilder;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.service.gateway.marketdata.lansaren.counter.SymbolCounters;
import lansaren.ember.service.gateway.trade.lansaren.encoder.FixEncoderUtil;

abstract class MarketDataUpdateSenderImpl implements MarketDataUpdateSender {
    /**
     * Byte budgets for one message; the trade accumulator also uses the header budget as the free
     * space below which it flushes.
     */
    protected static final int MAX_BYTES_FOR_MESSAGE_EXCEPT_LEVELS = 256;
    protected static final int MAX_BYTES_PER_LEVEL = 64;

    private final MarketDataSubscriptionManager subscriptionControl;
    private final LansarenMarketDataGateway lansarenMarketGateway;
    protected final MessageBuilder messageBuilder = new FastMessageBuilder();
    private final MutableBuffer messageBuffer;
    private final RingBuffer sendQueue;
    private final boolean addTransactTime;

    MarketDataUpdateSenderImpl(MarketDataSubscriptionManager subscriptionControl, LansarenMarketDataGateway lansarenMarketGateway,
                               int messageBufferSize, RingBuffer sendQueue, boolean addTransactTime) {
        this.subscriptionControl = subscriptionControl;
        this.lansarenMarketGateway = lansarenMarketGateway;
        // A direct buffer of messageBufferSize bytes aligned to 128; the builder wraps it so each
        // add writes straight into the bytes that are later sent.
        this.messageBuffer = UnsafeBuffer.allocateDirectAligned(messageBufferSize, 128);
        this.addTransactTime = addTransactTime;
        this.messageBuilder.wrap(messageBuffer);
        this.sendQueue = sendQueue;
    }

    @Override
    public void sendMarketDataUpdate(long subscriptionId) {
        MarketDataSubscriptionManager.ClientSubscription subscription = subscriptionControl.getSubscriptionById(subscriptionId);
        lansarenMarketGateway.sendMarketDataMessage(subscription.serviceId, subscription.requestId, messageBuffer, messageBuilder.size());
    }

    @Override
    public void updateCounters(SymbolCounters symbolCounters, int clientCount) {
        // Each update counts once as a unique message and clientCount times as client messages,
        // since the same message goes to every subscriber.
        symbolCounters.getUniqueLevelsMessageCounter().incrementOrdered();
        symbolCounters.getClientLevelsMessageCounter().addOrdered(clientCount);
    }

    @Override
    public boolean queueHasSpaceForMarketData() {
        // True only while the queue is less than half full: with capacity 1024 this gives true up
        // to size 511 and false from 512.
        return sendQueue.size() * 2 < sendQueue.capacity();
    }

    void addBaseCommonMarketDataFields(MessageBuilder builder, CharSequence symbol, InstrumentType instrumentType,
                                       @Timestamp long lastOrderBookUpdate, int totalLevels) {
        builder.addString(55, symbol); // Symbol
        builder.addString(167, FixEncoderUtil.getSecurityType(instrumentType)); // SecurityType
        // TransactTime is "Time of the transaction represented by this MarketDataSnapshot (e.g. last trade or order book update)"
        if (addTransactTime && lastOrderBookUpdate != Long.MIN_VALUE)
            builder.addTimestamp(60, lastOrderBookUpdate);
        builder.addInt(268, totalLevels); // NoMDEntries
    }
}
