/*
 * Contract for handling order book packages and feed status messages; the updater is passed on
 * every call rather than held.
 */
package lansaren.ember.service.price;

import lansaren.ember.service.price.api.PriceInfoUpdater;
import lansaren.timebase.api.messages.service.SecurityFeedStatusMessage;
import lansaren.timebase.api.messages.universal.PackageHeaderInfo;

interface OrderBookMessageProcessor {
    void process(PackageHeaderInfo msg, PriceInfoUpdater updater);

    void process(SecurityFeedStatusMessage msg, PriceInfoUpdater updater);
}
