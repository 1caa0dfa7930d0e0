/*
 * Turns one market-data package into at most two updater calls: one for bid and offer, and one for
 * the last trade. Each entry is scanned in order, and a later entry for the same side replaces an
 * earlier one. Level-0 L2 entries count only in vendor or periodical snapshot packages. L1 and
 * finite trade entries count in any package. Feed-status messages are ignored.
 */
package lansaren.ember.service.price;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.ember.service.price.api.PriceInfoUpdater;
import lansaren.timebase.api.messages.QuoteSide;
import lansaren.timebase.api.messages.service.SecurityFeedStatusMessage;
import lansaren.timebase.api.messages.universal.BaseEntryInfo;
import lansaren.timebase.api.messages.universal.L1EntryInfo;
import lansaren.timebase.api.messages.universal.L2EntryNewInfo;
import lansaren.timebase.api.messages.universal.PackageHeaderInfo;
import lansaren.timebase.api.messages.universal.PackageType;
import lansaren.timebase.api.messages.universal.TradeEntryInfo;

/**
 * This BookProcessor takes L2 top levels only from snapshot packages; incremental L2 updates are ignored.
 * L1 and trade entries are used from any package.
 */
class SnapshotOnlyBookProcessor implements OrderBookMessageProcessor {
    @Override
    public void process(PackageHeaderInfo msg, PriceInfoUpdater updater) {

        PackageType packageType = msg.getPackageType();

        // All three start as NULL so that the checks after the loop can tell "not seen in this
        // package" apart from a real price.
        long last = Decimal64Utils.NULL, bestBid = Decimal64Utils.NULL, bestOffer = Decimal64Utils.NULL;

        for (int i = 0; i < msg.getEntries().size(); i++) {
            BaseEntryInfo entry = msg.getEntries().get(i);

            if (entry instanceof L2EntryNewInfo) {
                // L2 entries in any other package type, such as incremental updates, are skipped
                // entirely.
                if (packageType != PackageType.VENDOR_SNAPSHOT && packageType != PackageType.PERIODICAL_SNAPSHOT)
                    continue;

                L2EntryNewInfo l2entry = (L2EntryNewInfo) entry;
                // Only level 0 is the top of book. For example, a snapshot with a bid at level 0
                // of 100, a bid at level 1 of 99 and an offer at level 0 of 101 yields bestBid 100
                // and bestOffer 101.
                if (l2entry.getLevel() != 0)
                    continue;

                if (l2entry.getSide() == QuoteSide.BID) {
                    bestBid = l2entry.getPrice();
                } else {
                    bestOffer = l2entry.getPrice();
                }
            } else if (entry instanceof L1EntryInfo) {
                L1EntryInfo l1entry = (L1EntryInfo) entry;
                if (l1entry.getSide() == QuoteSide.BID) {
                    bestBid = l1entry.getPrice();
                } else {
                    bestOffer = l1entry.getPrice();
                }
            } else if (entry instanceof TradeEntryInfo) {
                TradeEntryInfo tradeInfo = (TradeEntryInfo) entry;
                final long tradePrice = tradeInfo.getPrice();
                // Trade prices that are not finite are dropped, so `last` keeps the previous
                // finite trade in the package.
                if (!Decimal64Utils.isFinite(tradePrice)) {
                    continue;
                }
                last = tradePrice;
            } else {
                // Stop at the first entry that is not L1/L2/Trade
                break;
            }
        }

        // An empty package, or one with only skipped entries, makes no call. If only one side was
        // seen, the other is passed as NULL.
        if (!Decimal64Utils.isNull(bestBid) || !Decimal64Utils.isNull(bestOffer)) {
            updater.setBidOfferPrice(msg.getSymbol(), bestBid, bestOffer);
        }

        if (!Decimal64Utils.isNull(last))
            updater.setTradePrice(msg.getSymbol(), last);

    }

    @Override
    public void process(SecurityFeedStatusMessage msg, PriceInfoUpdater updater) {

    }
}
