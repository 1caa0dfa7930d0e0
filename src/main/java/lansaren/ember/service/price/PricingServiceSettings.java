/*
 * Holds the pricing service settings: live, historical and optional settlement-price
 * subscriptions, the exchange count, the order book processor choice, the main currency and the
 * historical depth. The has* methods decide which subscriptions count. A subscription counts only
 * when its stream or topic list is non-null and non-empty, and a historical one also needs a
 * positive depth. validate rejects two combinations: streams together with topics for live data,
 * and any historical subscription alongside live topics. Nothing in this class calls validate, so
 * whoever fills in the settings must call it.
 */
package lansaren.ember.service.price;

import lansaren.anvil.util.annotation.Duration;
import lansaren.anvil.util.annotation.Optional;
import lansaren.anvil.util.annotation.Required;

import java.util.List;

public class PricingServiceSettings {

    @Required
    private Subscription liveSubscription;

    @Required
    private Subscription historicalSubscription;

    @Optional
    private Subscription settlementPriceSubscription;

    @Required
    private int exchanges;

    @Optional
    private boolean useFullOrderBookProcessor;

    /**
     * Defaults to USD, the same currency the no-argument PlaybackPricingService constructor uses.
     */
    @Optional
    private String mainCurrency = "USD";

    /**
     * Even when set, a depth of zero or less turns off the historical subscription, because both
     * hasHistorical* checks require historicalDepth > 0.
     */
    @Duration
    @Required
    private long historicalDepth;

    public Subscription getLiveSubscription() {
        return liveSubscription;
    }

    public void setLiveSubscription(Subscription liveSubscription) {
        this.liveSubscription = liveSubscription;
    }

    public Subscription getHistoricalSubscription() {
        return historicalSubscription;
    }

    public void setHistoricalSubscription(Subscription historicalSubscription) {
        this.historicalSubscription = historicalSubscription;
    }

    public Subscription getSettlementPriceSubscription() {
        return settlementPriceSubscription;
    }

    public void setSettlementPriceSubscription(Subscription settlementPriceSubscription) {
        this.settlementPriceSubscription = settlementPriceSubscription;
    }

    public int getExchanges() {
        return exchanges;
    }

    public void setExchanges(int exchanges) {
        this.exchanges = exchanges;
    }

    public boolean isUseFullOrderBookProcessor() {
        return useFullOrderBookProcessor;
    }

    public void setUseFullOrderBookProcessor(boolean useFullOrderBookProcessor) {
        this.useFullOrderBookProcessor = useFullOrderBookProcessor;
    }

    public long getHistoricalDepth() {
        return historicalDepth;
    }

    public void setHistoricalDepth(@Duration long historicalDepth) {
        this.historicalDepth = historicalDepth;
    }

    /**
     * True if the live subscription has streams, topics or both; validate is what rejects having
     * both.
     */
    public boolean hasLiveSubscription() {
        return hasLiveStreamSubscription() || hasLiveTopicSubscription();
    }

    public boolean hasLiveStreamSubscription() {
        return liveSubscription != null && liveSubscription.hasStreams();
    }

    public boolean hasLiveTopicSubscription() {
        return liveSubscription != null && liveSubscription.hasTopics();
    }

    public boolean hasHistoricalSubscription() {
        return hasHistoricalStreamSubscription() || hasHistoricalTopicSubscription();
    }

    public boolean hasHistoricalStreamSubscription() {
        // Example: streams ["s1"] with historicalDepth 0 gives false, and the same streams with
        // any positive depth give true.
        return historicalDepth > 0 && historicalSubscription != null && historicalSubscription.hasStreams();
    }

    public boolean hasHistoricalTopicSubscription() {
        return historicalDepth > 0 && historicalSubscription != null && historicalSubscription.hasTopics();
    }

    public String getMainCurrency() {
        return mainCurrency;
    }

    public void setMainCurrency(String mainCurrency) {
        this.mainCurrency = mainCurrency;
    }

    /**
     * Example: live streams ["a"] plus live topics ["b"] throw. Live topics ["b"] plus historical
     * streams ["c"] with positive depth also throw. Live streams with a historical subscription
     * pass.
     */
    public void validate() {
        if (hasLiveStreamSubscription() && hasLiveTopicSubscription())
            throw new IllegalArgumentException("Both streams and topics are specified for live subscription");

        if (hasLiveTopicSubscription() && hasHistoricalSubscription())
            throw new IllegalArgumentException("Historical subscription is not supported in case of live topic subscription");
    }

    /**
     * All four lists are optional. hasStreams and hasTopics treat a null list and an empty list
     * the same way.
     */
    public static final class Subscription {
        @Optional
        private List<String> streams;

        @Optional
        private List<String> topics;

        @Optional
        private List<String> symbols;

        @Optional
        private List<String> types;

        public List<String> getStreams() {
            return streams;
        }

        public void setStreams(List<String> streams) {
            this.streams = streams;
        }

        public List<String> getTopics() {
            return topics;
        }

        public void setTopics(List<String> topics) {
            this.topics = topics;
        }

        public List<String> getSymbols() {
            return symbols;
        }

        public void setSymbols(List<String> symbols) {
            this.symbols = symbols;
        }

        public List<String> getTypes() {
            return types;
        }

        public void setTypes(List<String> types) {
            this.types = types;
        }

        public boolean hasStreams() {
            return streams != null && !streams.isEmpty();
        }

        public boolean hasTopics() {
            return topics != null && !topics.isEmpty();
        }
    }
}
