/*
 * Tracks clients' market-data subscriptions and mirrors each one into the market data state, which
 * keeps the subscribers for each symbol. Each subscription gets a long id: the upper bits hold a
 * running index and the two low bits say whether order books and trades are wanted. Senders read
 * those bits with the static helpers and map the id back to the client's service id and request id
 * through getSubscriptionById. Two maps must stay in step, one from service id to that client's
 * subscription ids and one from subscription id to its record, so the subscribe and unsubscribe
 * paths update both maps and the state together.
 */
package lansaren.ember.service.gateway.marketdata.lansaren;

import lansaren.anvil.util.ByteSequence;
import lansaren.ember.service.gateway.marketdata.lansaren.enums.SubscribeResult;
import lansaren.ember.service.gateway.marketdata.lansaren.enums.SymbolCheckResult;
import lansaren.ember.service.gateway.marketdata.lansaren.enums.UnsubscribeResult;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

import org.agrona.collections.Long2ObjectHashMap;
import org.agrona.collections.LongArrayList;

public class MarketDataSubscriptionManager implements MarketDataSubscriptionControl {
    private static final Log LOG = LogFactory.getLog(MarketDataSubscriptionManager.class);

    /**
     * While this is true, subscribeClient checks the symbol with the state first and rejects
     * unknown symbols, and symbols with no data, before anything is registered.
     */
    public static final boolean REJECT_SUBSCRIPTIONS_TO_SYMBOLS_WITHOUT_DATA = true;

    private static final int SEND_ORDER_BOOKS_FLAG = 0x0001;
    private static final int SEND_TRADES_FLAG = 0x0002;

    private final LansarenMarketDataState marketDataState;

    /**
     * A list is created for a client on first use and stays in the map, possibly empty, after
     * unsubscribeAllForClient.
     */
    private final Long2ObjectHashMap<LongArrayList> subscriptionsByServiceId = new Long2ObjectHashMap<>();

    private final Long2ObjectHashMap<ClientSubscription> subscriptionBySubscriptionId = new Long2ObjectHashMap<>();

    /**
     * Pre-incremented on every subscribe call, so the first index is 1; it also advances when the
     * request is then rejected, which leaves gaps between ids.
     */
    private long lastSubscriptionIndex = 0;

    public MarketDataSubscriptionManager(LansarenMarketDataState marketDataState) {
        this.marketDataState = marketDataState;
    }

    /**
     * Example: index 5 with both flags gives (5 << 2) | 2 | 1 = 23; the shift keeps the index
     * clear of the two flag bits.
     */
    private static long toSubscriptionId(long subscriptionIndex, boolean sendOrderBooks, boolean sendTrades) {
        return (subscriptionIndex << 2) |
                (sendTrades ? SEND_TRADES_FLAG : 0) |
                (sendOrderBooks ? SEND_ORDER_BOOKS_FLAG : 0);
    }

    public static boolean isSubscribedForTrades(long subscriptionId) {
        return (subscriptionId & SEND_TRADES_FLAG) > 0;
    }

    public static boolean isSubscribedForOrderBook(long subscriptionId) {
        return (subscriptionId & SEND_ORDER_BOOKS_FLAG) > 0;
    }

    @Override
    public SubscribeResult subscribeClient(long serviceId, CharSequence symbol, ByteSequence requestId,
                                           boolean sendOrderBooks, boolean sendTrades) {
        // A request with neither feed gets an exception, not a result code.
        if (!sendOrderBooks && !sendTrades)
            throw new IllegalArgumentException();
        long subscriptionId = toSubscriptionId(++lastSubscriptionIndex, sendOrderBooks, sendTrades);

        if (REJECT_SUBSCRIPTIONS_TO_SYMBOLS_WITHOUT_DATA) {
            final SymbolCheckResult symbolCheckResult = marketDataState.checkSymbol(symbol);
            if (symbolCheckResult == SymbolCheckResult.UNKNOWN_SYMBOL)
                return SubscribeResult.UNKNOWN_SYMBOL;
            if (symbolCheckResult == SymbolCheckResult.NO_MARKET_DATA)
                return SubscribeResult.NO_MARKET_DATA;
        }

        // A null return from the state is also reported as an unknown symbol, and nothing is
        // stored in that case.
        String symbolCopy = marketDataState.subscribeClient(subscriptionId, symbol);
        if (symbolCopy == null)
            return SubscribeResult.UNKNOWN_SYMBOL;

        String requestIdCopy = requestId.toString();

        ClientSubscription subscription = new ClientSubscription(serviceId, requestIdCopy, symbolCopy);
        subscriptionBySubscriptionId.put(subscriptionId, subscription);
        LongArrayList subscriptions = getClientSubscriptions(serviceId);
        subscriptions.addLong(subscriptionId);
        return SubscribeResult.SUCCESS;
    }

    @Override
    public UnsubscribeResult unsubscribeClient(long serviceId, CharSequence symbol, ByteSequence requestId) {
        // Gets the client's list, creating an empty one for a service id not seen before, and
        // removes only the first subscription whose request id and symbol both match.
        LongArrayList subscriptions = getClientSubscriptions(serviceId);
        for (int i = 0; i < subscriptions.size(); i++) {
            long subscriptionId = subscriptions.getLong(i);
            ClientSubscription subscription = subscriptionBySubscriptionId.get(subscriptionId);
            if (requestId.equals(subscription.requestId) && symbol.equals(subscription.symbol)) {
                subscriptionBySubscriptionId.remove(subscriptionId);
                // order of subscription ids is not preserved
                LongArrayListUtil.deleteAndFillFromTail(subscriptions, i);
                // The record is already gone from both maps before the state is told, so a false
                // result from the state still ends this subscription locally and returns
                // UNKNOWN_SYMBOL.
                boolean success = marketDataState.unsubscribeClient(subscriptionId, subscription.symbol);
                return success? UnsubscribeResult.SUCCESS: UnsubscribeResult.UNKNOWN_SYMBOL;
            }
        }
        // Reached when no subscription of this client matches, including when the client has no
        // subscriptions at all.
        return UnsubscribeResult.INVALID_REQUEST_ID;
    }

    @Override
    public void unsubscribeAllForClient(long serviceId) {
        // Unlike unsubscribeClient, this creates no list for an unknown client and simply returns.
        LongArrayList subscriptions = subscriptionsByServiceId.get(serviceId);
        if (subscriptions == null)
            return;
        for (int i = 0; i < subscriptions.size(); i++) {
            long subscriptionId = subscriptions.getLong(i);
            ClientSubscription subscription = subscriptionBySubscriptionId.get(subscriptionId);
            subscriptionBySubscriptionId.remove(subscriptionId);
            marketDataState.unsubscribeClient(subscriptionId, subscription.symbol);
        }
        // The emptied list stays in the map and is reused by the same client's later
        // subscriptions.
        subscriptions.clear();
    }

    /**
     * Senders call this with ids taken from the state's subscriber lists; an id missing from the
     * map throws.
     */
    ClientSubscription getSubscriptionById(long subscriptionId) {
        ClientSubscription clientSubscription = subscriptionBySubscriptionId.get(subscriptionId);
        if (clientSubscription == null) {
            throw new IllegalStateException();
        }
        return clientSubscription;
    }

    private LongArrayList getClientSubscriptions(long serviceId) {
        LongArrayList subscriptions = subscriptionsByServiceId.get(serviceId);
        if (subscriptions == null) {
            subscriptions = new LongArrayList();
            subscriptionsByServiceId.put(serviceId, subscriptions);
        }
        return subscriptions;
    }


    /**
     * Fixed record of a subscription's owner: the client's service id, the request id string
     * passed to the gateway with every message, and the symbol string returned by the state.
     */
    static class ClientSubscription {
        final long serviceId;
        final String requestId;
        final String symbol;

        private ClientSubscription(long serviceId, String requestId, String symbol) {
            this.serviceId = serviceId;
            this.requestId = requestId;
            this.symbol = symbol;
        }
    }
}
