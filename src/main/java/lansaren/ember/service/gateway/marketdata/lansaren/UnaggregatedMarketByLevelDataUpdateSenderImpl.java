/*
 * Writes each side of a price-level book as repeating market data entries without merging a whole
 * level into one entry. Within a level, each run of consecutive quotes from the same exchange
 * becomes one entry carrying the run's summed size, so one level can yield several entries. The
 * entry count for the whole side is capped at the number of levels. Each entry is numbered with
 * its 1-based place in that count.
 */
package lansaren.ember.service.gateway.marketdata.lansaren;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.util.CharSequenceSequence;
import lansaren.quoteflow.orderbook.interfaces.OrderBookLevel;
import lansaren.quoteflow.orderbook.interfaces.OrderBookList;
import lansaren.quoteflow.orderbook.interfaces.OrderBookQuote;

import rtmath.containers.BufferedLinkedList;

class UnaggregatedMarketByLevelDataUpdateSenderImpl extends MarketByLevelDataUpdateSenderImpl {
    UnaggregatedMarketByLevelDataUpdateSenderImpl(MarketDataSubscriptionManager subscriptionControl, LansarenMarketDataGateway lansarenMarketGateway, int messageBufferSize, RingBuffer sendQueue, boolean addTransactTime, CharSequenceSequence quoteIdSequence) {
        super(subscriptionControl, lansarenMarketGateway, messageBufferSize, sendQueue, addTransactTime, quoteIdSequence);
    }

    /**
     * Example: there are 3 levels and the first holds quotes from exchanges A, A, B, A. The
     * entries are A (first two sizes summed), B and A. That reaches the cap of 3, so the later
     * levels add nothing.
     */
    @Override
    protected void addMDEntries(MessageBuilder builder, OrderBookList<OrderBookLevel> levels, boolean ask) {
        // MDEntryType: '1' = offer, '0' = bid
        byte type = ask ? (byte) '1' : (byte) '0';
        int totalLevels = levels.size();

        int entriesAdded = 0;
        for (int level = 0; level < totalLevels && entriesAdded < totalLevels; level++) {
            OrderBookLevel bookLevel = levels.getObjectAt(level);
            // sanity test
            if (bookLevel == null)
                throw new IllegalStateException("OrderBookLevel is null");

            // Long.MIN_VALUE marks that no run is open yet for this level; an empty level leaves
            // it set and emits nothing.
            long prevExchange = Long.MIN_VALUE;
            long prevQuantity = Decimal64Utils.ZERO;
            BufferedLinkedList<OrderBookQuote> levelQuotes = bookLevel.getQuotes();
            // consecutive quotes of the same exchange are merged into one entry
            for (int key = levelQuotes.getFirstKey(); key >= 0 && entriesAdded < totalLevels; key = levelQuotes.next(key)) {
                OrderBookQuote levelQuote = levelQuotes.getElementByKey(key);
                if (prevExchange != levelQuote.getExchangeId()) {
                    if (prevExchange != Long.MIN_VALUE) {
                        // Flushes the finished run before the new exchange starts its own run.
                        addMDEntry(builder, type, bookLevel.getPrice(), prevQuantity, prevExchange, ++entriesAdded);
                    }
                    prevExchange = levelQuote.getExchangeId();
                    prevQuantity = levelQuote.getSize();
                } else {
                    prevQuantity = Decimal64Utils.add(prevQuantity, levelQuote.getSize());
                }
            }

            // Emits the last open run unless the cap was reached; if the inner loop stopped at the
            // cap, that run is dropped.
            if (prevExchange != Long.MIN_VALUE && entriesAdded < totalLevels) {
                addMDEntry(builder, type, bookLevel.getPrice(), prevQuantity, prevExchange, ++entriesAdded);
            }
        }
    }

    /**
     * Entry tags go out in a fixed order; the quote id tag is written only when a quoteIdSequence
     * was given, drawing a fresh id per entry.
     */
    private void addMDEntry(MessageBuilder builder, byte type, @Decimal long price,
                            @Decimal long quantity, @Alphanumeric long exchange, int position) {
        builder.addByte(269, type);
        builder.addDecimal64(270, price);
        builder.addDecimal64(271, quantity);
        if (quoteIdSequence != null) {
            builder.addString(278, quoteIdSequence.next());
        }
        builder.addInt(290, position);
        builder.addAlphanumeric(282, exchange);
    }
}
