/*
 * Builds one FIX market-data snapshot of an order book in the buffer inherited from the base
 * sender, with an entry for each top quote rather than aggregated levels. copyOrderBook clears the
 * builder and takes up to maxLevelsToPublish top quotes per side. It then writes the shared header
 * fields with the total entry count, followed by all bid entries and then all ask entries. The
 * finished bytes stay in the builder until the next copyOrderBook call, and the base class's
 * sendMarketDataUpdate sends those same bytes to each subscriber.
 */
package lansaren.ember.service.gateway.marketdata.lansaren;

import lansaren.anvil.util.concurrent.buffer.RingBuffer;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.quoteflow.orderbook.interfaces.OrderBookList;
import lansaren.quoteflow.orderbook.interfaces.OrderBookQuote;
import lansaren.timebase.api.messages.QuoteSide;

class MarketByOrderDataUpdateSenderImpl extends MarketDataUpdateSenderImpl {
    /**
     * When set, each entry also carries the quote's exchange id under tag 282.
     */
    private final boolean addExchangeId;

    MarketByOrderDataUpdateSenderImpl(MarketDataSubscriptionManager subscriptionControl,
                                      LansarenMarketDataGateway lansarenMarketGateway, final int messageBufferSize,
                                      RingBuffer sendQueue, boolean addTransactTime, boolean addExchangeId) {
        super(subscriptionControl, lansarenMarketGateway, messageBufferSize, sendQueue, addTransactTime);
        this.addExchangeId = addExchangeId;
    }

    @Override
    public void copyOrderBook(MDFullOrderBook orderBook, int maxLevelsToPublish, long lastOrderBookUpdate) {
        // Clearing first is required because the base sender sends builder.size() bytes, so
        // leftovers from the previous book would otherwise be sent again.
        messageBuilder.clear();
        final OrderBookList<OrderBookQuote> bidLevels = orderBook.getTopQuotes(maxLevelsToPublish, QuoteSide.BID);
        final OrderBookList<OrderBookQuote> askLevels = orderBook.getTopQuotes(maxLevelsToPublish, QuoteSide.ASK);
        addCommonMarketDataFields(messageBuilder, orderBook.getSymbol(), orderBook.getInstrumentType(), bidLevels, askLevels, lastOrderBookUpdate);
    }

    private void addCommonMarketDataFields(MessageBuilder builder, CharSequence symbol, InstrumentType instrumentType,
            OrderBookList<OrderBookQuote> bidLevels, OrderBookList<OrderBookQuote> askLevels, long lastOrderBookUpdate) {
        // The header's entry count is bids plus asks, so 3 bids and 2 asks give 5; this must match
        // the number of entries appended below.
        addBaseCommonMarketDataFields(builder, symbol, instrumentType, lastOrderBookUpdate, bidLevels.size() + askLevels.size());
        addMDEntries(builder, bidLevels, false);
        addMDEntries(builder, askLevels, true);
    }

    private void addMDEntries(MessageBuilder builder, OrderBookList<OrderBookQuote> levels, boolean ask) {
        // The entry type byte is '0' for bids and '1' for asks.
        final byte type = ask ? (byte) '1' : (byte) '0'; // TODO_HACK: magic constants
        final int size = levels.size();
        for (int i = 0; i < size; ++i) {
            final OrderBookQuote quote = levels.getObjectAt(i);
            // A null among the first size() slots aborts the message partway through building.
            if (quote == null)
                throw new IllegalStateException("OrderBookLevel is null");
            builder.addByte(269, type);
            builder.addDecimal64(270, quote.getPrice());
            builder.addDecimal64(271, quote.getSize());

            if (quote.getQuoteId() != null)
                builder.addString(278, quote.getQuoteId()); // TODO: it most probably can be filtered out

            final int levelNumber = i + 1; // level numbers start from 1
            builder.addInt(290, levelNumber);
            if (addExchangeId)
                builder.addAlphanumeric(282, quote.getExchangeId());
        }
    }

}
