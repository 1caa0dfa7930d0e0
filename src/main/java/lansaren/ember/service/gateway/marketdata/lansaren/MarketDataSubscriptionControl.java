/*
 * Declares per-client subscription control keyed by a service id: subscribing to a symbol for
 * order books, trades or both under a request id, cancelling one subscription by symbol and
 * request id, and dropping every subscription a client holds.
 */
package lansaren.ember.service.gateway.marketdata.lansaren;

import lansaren.anvil.util.ByteSequence;
import lansaren.ember.service.gateway.marketdata.lansaren.enums.SubscribeResult;
import lansaren.ember.service.gateway.marketdata.lansaren.enums.UnsubscribeResult;

import javax.annotation.CheckReturnValue;

public interface MarketDataSubscriptionControl {
    @CheckReturnValue
    SubscribeResult subscribeClient(long serviceId, CharSequence symbol, ByteSequence requestId, boolean sendOrderBooks,
                                    boolean sendTrades);

    /**
     * @return result of the unsubscribe attempt
     */
    UnsubscribeResult unsubscribeClient(long serviceId, CharSequence symbol, ByteSequence requestId);

    void unsubscribeAllForClient(long serviceId);
}
