package lansaren.ember.service.algorithm;

/**
 * Marks a market supplier whose instruments can be chosen while it runs.
 */
public interface MarketSubscription {
}
