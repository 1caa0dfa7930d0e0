/*
 * Builds one market-by-level message from an order book. copyOrderBook clears the shared message
 * builder and takes up to the configured number of top bid and ask levels. It writes the common
 * header fields with the total entry count, then appends one entry per level, bids before asks.
 * LansarenMarketDataState calls copyOrderBook once per publish, then sendMarketDataUpdate for each
 * subscribed recipient.
 */
package lansaren.ember.service.gateway.marketdata.lansaren;

import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.util.CharSequenceSequence;
import lansaren.quoteflow.orderbook.interfaces.OrderBookLevel;
import lansaren.quoteflow.orderbook.interfaces.OrderBookList;
import lansaren.timebase.api.messages.QuoteSide;

class MarketByLevelDataUpdateSenderImpl extends MarketDataUpdateSenderImpl {

    /**
     * When null, entries carry no entry id; otherwise each level takes the next value, so ids keep
     * advancing across levels and messages.
     */
    protected final CharSequenceSequence quoteIdSequence;

    MarketByLevelDataUpdateSenderImpl(MarketDataSubscriptionManager subscriptionControl, LansarenMarketDataGateway lansarenMarketGateway,
                            int messageBufferSize, RingBuffer sendQueue, boolean addTransactTime,
                            CharSequenceSequence quoteIdSequence) {
        super(subscriptionControl, lansarenMarketGateway, messageBufferSize, sendQueue, addTransactTime);
        this.quoteIdSequence = quoteIdSequence;
    }

    @Override
    public void copyOrderBook(MDFullOrderBook orderBook, int maxLevelsToPublish, long lastOrderBookUpdate) {
        // Clearing first drops the fields of the previous copy, since the same builder is reused
        // for every book.
        messageBuilder.clear();

        OrderBookList<OrderBookLevel> bidLevels = orderBook.getTopLevels(maxLevelsToPublish, QuoteSide.BID);
        OrderBookList<OrderBookLevel> askLevels = orderBook.getTopLevels(maxLevelsToPublish, QuoteSide.ASK);

        addCommonMarketDataFields(messageBuilder, orderBook.getSymbol(), orderBook.getInstrumentType(),
                bidLevels, askLevels, lastOrderBookUpdate);
    }

    private void addCommonMarketDataFields(MessageBuilder builder, CharSequence symbol, InstrumentType instrumentType, OrderBookList<OrderBookLevel> bidLevels, OrderBookList<OrderBookLevel> askLevels, @Timestamp long lastOrderBookUpdate) {
        // The entry count is bids plus asks; for example, 3 bid and 2 ask levels give 5, matching
        // the entries appended below.
        addBaseCommonMarketDataFields(builder, symbol, instrumentType, lastOrderBookUpdate, bidLevels.size() + askLevels.size());

        addMDEntries(builder, bidLevels, false); // bids
        addMDEntries(builder, askLevels, true); // asks
    }

    protected void addMDEntries(MessageBuilder builder, OrderBookList<OrderBookLevel> levels, boolean ask) {
        // Bids are written as type '0' and asks as type '1'.
        byte type = ask ? (byte) '1' : (byte) '0';
        final int size = levels.size();
        for (int i = 0; i < size; i++) {
            OrderBookLevel level = levels.getObjectAt(i);
            // A null level would leave fewer entries than the count already written, so this fails
            // instead of skipping the level.
            if (level == null)
                throw new IllegalStateException("OrderBookLevel is null");

            builder.addByte(269, type); // entry type
            builder.addDecimal64(270, level.getPrice()); // price
            builder.addDecimal64(271, level.getSize()); // size
            if (quoteIdSequence != null) {
                builder.addString(278, quoteIdSequence.next()); // entry id
            }
            // Level numbers start at 1 on each side, so the best bid and the best ask both get
            // level 1.
            int levelNumber = i + 1;
            builder.addInt(290, levelNumber); // level number
        }
    }


}
