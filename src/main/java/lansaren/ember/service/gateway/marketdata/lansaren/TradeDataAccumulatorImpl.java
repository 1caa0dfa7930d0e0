/*
 * Collects trade entries for one symbol in its own body buffer and sends them as one message to
 * each trade subscriber when flushed. addTradeRecord appends an entry and flushes early once free
 * space falls below the header budget. flush writes the symbol, security type and entry count into
 * the prefix buffer shared with other accumulators, sends the prefix plus the body for each
 * subscriber, then resets the body and updates the trade counters. The entry count is kept apart
 * from the body, so clear can drop the body without touching it.
 */
package lansaren.ember.service.gateway.marketdata.lansaren;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.buffer.UnsafeBuffer;
import lansaren.anvil.util.counter.Counter;
import lansaren.efix.message.builder.FastMessageBuilder;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.service.gateway.marketdata.lansaren.counter.SymbolCounters;
import lansaren.timebase.api.messages.universal.TradeEntryInfo;
import lansaren.util.collections.generated.LongArrayList;

public class TradeDataAccumulatorImpl implements TradeDataAccumulator {
    private static final int MAX_TRADE_ENTRY_SIZE = 64;
    private static final int MAX_HEADER_AND_TAIL_SIZE = 128; // should be same or above MAX_TRADE_DATA_PREFIX_SIZE
    private final MarketDataSubscriptionManager subscriptionControl;
    private final LansarenMarketDataGateway lansarenMarketGateway;

    private final MutableBuffer prefixMessageBuffer;
    private final MessageBuilder prefixMessageBuilder;

    private final MessageBuilder mainMessageBuilder = new FastMessageBuilder();
    private final MutableBuffer mainMessageBuffer;

    private final String symbol;
    private final InstrumentType instrumentType;

    /**
     * Entries written since the last flush; this becomes NoMDEntries in the prefix and the amount
     * added to the trade counter.
     */
    private int accumulatedEntries = 0;

    private final Counter tradeCounter;
    private final Counter uniqueTradeMessageCounter;
    private final Counter clientTradeMessageCounter;

    public TradeDataAccumulatorImpl(String symbol, InstrumentType instrumentType,
                                    LansarenMarketDataGateway lansarenMarketGateway,
                                    MarketDataSubscriptionManager subscriptionControl,
                                    int messageBufferSize,
                                    MutableBuffer prefixMessageBuffer,
                                    MessageBuilder prefixMessageBuilder,
                                    SymbolCounters symbolCounters) {
        this.subscriptionControl = subscriptionControl;
        this.lansarenMarketGateway = lansarenMarketGateway;
        this.symbol = symbol;
        this.instrumentType = instrumentType;
        this.prefixMessageBuffer = prefixMessageBuffer;
        this.prefixMessageBuilder = prefixMessageBuilder;
        this.mainMessageBuffer = UnsafeBuffer.allocateDirectAligned(messageBufferSize, 128);
        this.mainMessageBuilder.wrap(mainMessageBuffer);
        this.tradeCounter = symbolCounters.getTradeCounter();
        this.uniqueTradeMessageCounter = symbolCounters.getUniqueTradeMessageCounter();
        this.clientTradeMessageCounter = symbolCounters.getClientTradeMessageCounter();
    }

    @Override
    public void addTradeRecord(TradeEntryInfo entry, LongArrayList subscriptions, int subscriptionIndexShift) {
        // Counted before writing, so an early flush below includes this entry.
        accumulatedEntries++;
        TradeDataMessageBuilder.addMDEntry(mainMessageBuilder, entry);
        // Flushing once fewer than MAX_BYTES_FOR_MESSAGE_EXCEPT_LEVELS bytes remain keeps the body
        // from running out of space for later entries.
        if (mainMessageBuilder.remaining() < MarketDataUpdateSenderImpl.MAX_BYTES_FOR_MESSAGE_EXCEPT_LEVELS)
            flush(subscriptions, subscriptionIndexShift);
    }

    @Override
    public boolean hasAccumulatedData() {
        return accumulatedEntries > 0;
    }

    @Override
    public void flush(LongArrayList subscriptions, int subscriptionIndexShift) {
        // data is ready but not sent to listeners yet, prepare data to send
        if (accumulatedEntries == 0)
            return;
        // The prefix is rebuilt on every flush because its buffer is shared and may hold another
        // symbol's prefix.
        buildPrefix();

        // send accumulated entries to listeners
        final int clientCount = subscriptions.size();
        final int endIndex = subscriptionIndexShift + clientCount;
        int recipientCount = 0;
        for (int i = subscriptionIndexShift; i < endIndex; i++) {
            // Starting at subscriptionIndexShift and wrapping with modulo rotates who is sent
            // first; for example, shift 2 with 5 subscriptions sends to 2, 3, 4, 0, 1. With no
            // subscriptions the loop does not run, so the modulo never divides by zero.
            long subscriptionId = subscriptions.getLong(i % clientCount);

            // Ids without the trade flag bit are skipped and are not counted as recipients.
            if (MarketDataSubscriptionManager.isSubscribedForTrades(subscriptionId)) {
                recipientCount++;
                sendTrades(subscriptionId);
            }
        }
        mainMessageBuilder.clear();
        // Counters are updated even when no subscriber wanted trades, so each non-empty flush adds
        // one unique message.
        tradeCounter.addOrdered(accumulatedEntries);
        uniqueTradeMessageCounter.incrementOrdered();
        clientTradeMessageCounter.addOrdered(recipientCount);
        accumulatedEntries = 0;
    }

    private void buildPrefix() {
        prefixMessageBuilder.clear();
        TradeDataMessageBuilder.addCommonTradeDataPrefix(prefixMessageBuilder, symbol, instrumentType, accumulatedEntries);
    }

    private void sendTrades(long subscriptionId) {
        // Throws if the id is no longer registered with the manager.
        MarketDataSubscriptionManager.ClientSubscription subscription = subscriptionControl.getSubscriptionById(subscriptionId);
        lansarenMarketGateway.sendTradesMessage(subscription.serviceId, subscription.requestId,
                prefixMessageBuffer, prefixMessageBuilder.size(), mainMessageBuffer, mainMessageBuilder.size());
    }

    @Override
    public void clear() {
        // don't clear accumulatedEntries because it is used for tracking of trade counters
        mainMessageBuilder.clear();
    }
}
