/*
 * Keeps one full order book per symbol, created on the first package seen for that symbol, and
 * turns each package into price updates. process(PackageHeaderInfo) applies the package to the
 * book, reports the current best bid and ask to the updater (NaN for an empty side), then reports
 * the price of each finite trade entry. A feed status message only reaches a book that already
 * exists, because that path never creates one. The symbol-to-book map is the only state, and it is
 * kept between calls.
 */
package lansaren.ember.service.price;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.ember.service.price.api.PriceInfoUpdater;
import lansaren.quoteflow.orderbook.FullOrderBook;
import lansaren.quoteflow.orderbook.OrderBookWaitingSnapshotMode;
import lansaren.quoteflow.orderbook.interfaces.DisconnectBehaviour;
import lansaren.quoteflow.orderbook.interfaces.FullBook;
import lansaren.quoteflow.orderbook.interfaces.OrderBookLevel;
import lansaren.timebase.api.messages.service.SecurityFeedStatusMessage;
import lansaren.timebase.api.messages.universal.BaseEntryInfo;
import lansaren.timebase.api.messages.universal.PackageHeaderInfo;
import lansaren.timebase.api.messages.universal.TradeEntryInfo;
import lansaren.util.collections.CharSequenceToObjectMapQuick;

class FullOrderBookProcessor implements OrderBookMessageProcessor {
    private final CharSequenceToObjectMapQuick<FullBook> orderBookMap = new CharSequenceToObjectMapQuick<>();

    @Override
    public void process(PackageHeaderInfo msg, PriceInfoUpdater updater) {
        CharSequence symbol = msg.getSymbol();
        FullBook orderBook = orderBookMap.get(symbol, null);
        if (orderBook == null) {
            // A new book starts in the waiting-for-snapshot mode and is set to the CLEAR_EXCHANGE
            // disconnect behaviour before its first update.
            FullOrderBook fullBook = new FullOrderBook(symbol.toString(), OrderBookWaitingSnapshotMode.WAITING_FOR_SNAPSHOT);
            fullBook.setDisconnectBehaviour(DisconnectBehaviour.CLEAR_EXCHANGE);
            // The key is the book's own String symbol, not the CharSequence taken from the
            // message.
            orderBookMap.putAndGet(fullBook.getSymbol(), fullBook, null);
            orderBook = fullBook;
        }
        orderBook.update(msg);
        OrderBookLevel bestAsk = orderBook.getBestAskLevel();
        // An empty side is sent as NaN; both updaters in this package leave the stored bid or
        // offer unchanged when they get NaN.
        long ask = bestAsk != null ? bestAsk.getPrice() : Decimal64Utils.NaN;
        OrderBookLevel bestBid = orderBook.getBestBidLevel();
        long bid = bestBid != null ? bestBid.getPrice() : Decimal64Utils.NaN;
        updater.setBidOfferPrice(symbol, bid, ask);

        // Entries that are not trades are skipped, so every trade entry in the package sets the
        // trade price.
        for (int i = 0; i < msg.getEntries().size(); i++) {
            BaseEntryInfo entry = msg.getEntries().get(i);
            if (!(entry instanceof TradeEntryInfo))
                continue;
            long price = ((TradeEntryInfo) entry).getPrice();
            // Non-finite trade prices are dropped here, which keeps the updaters' non-NaN
            // assertion in setTradePrice true for this path.
            if (Decimal64Utils.isFinite(price))
                updater.setTradePrice(symbol, price);
        }
    }

    @Override
    public void process(SecurityFeedStatusMessage msg, PriceInfoUpdater updater) {
        // A status message for a symbol with no book yet is ignored.
        FullBook orderBook = orderBookMap.get(msg.getSymbol(), null);
        if (orderBook != null) {
            orderBook.update(msg);
        }
    }
}
