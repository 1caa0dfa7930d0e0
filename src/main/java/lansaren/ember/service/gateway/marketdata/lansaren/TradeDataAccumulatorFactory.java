/*
 * Creates one trade accumulator per symbol, giving each the gateway, the subscription manager, the
 * main buffer size and that symbol's counters. A single prefix buffer and builder, sized to the
 * largest trade prefix, are made once here and passed to every accumulator. Because they are
 * shared, each accumulator rebuilds the prefix right before it sends, and no two flushes may
 * overlap.
 */
package lansaren.ember.service.gateway.marketdata.lansaren;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.buffer.UnsafeBuffer;
import lansaren.efix.message.builder.FastMessageBuilder;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.service.gateway.marketdata.lansaren.counter.MDCounterFactory;
import lansaren.ember.service.gateway.marketdata.lansaren.counter.SymbolCounters;

public class TradeDataAccumulatorFactory {
    private final MarketDataSubscriptionManager subscriptionControl;
    private final LansarenMarketDataGateway lansarenMarketGateway;
    private final int messageBufferSize;
    private final MDCounterFactory counterFactory;

    // shared by all TradeDataAccumulator objects created by this factory
    private final MutableBuffer prefixMessageBuffer;
    private final MessageBuilder prefixMessageBuilder = new FastMessageBuilder();

    public TradeDataAccumulatorFactory(MarketDataSubscriptionManager subscriptionControl,
                                       LansarenMarketDataGateway lansarenMarketGateway,
                                       int messageBufferSize, MDCounterFactory counterFactory) {
        this.subscriptionControl = subscriptionControl;
        this.lansarenMarketGateway = lansarenMarketGateway;
        this.messageBufferSize = messageBufferSize;
        this.counterFactory = counterFactory;
        // Allocated at MAX_TRADE_DATA_PREFIX_SIZE bytes with 128-byte alignment and wrapped by the
        // shared builder once.
        this.prefixMessageBuffer = UnsafeBuffer.allocateDirectAligned(TradeDataMessageBuilder.MAX_TRADE_DATA_PREFIX_SIZE, 128);
        this.prefixMessageBuilder.wrap(prefixMessageBuffer);
    }

    /**
     * Each call also allocates a new main buffer of messageBufferSize bytes inside the new
     * accumulator.
     */
    public TradeDataAccumulator create(String symbol, InstrumentType instrumentType, SymbolCounters symbolCounters) {
        return new TradeDataAccumulatorImpl(symbol, instrumentType, lansarenMarketGateway, subscriptionControl,
                messageBufferSize, prefixMessageBuffer, prefixMessageBuilder, symbolCounters);
    }
}
