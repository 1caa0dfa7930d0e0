package lansaren.ember.service.gateway.marketdata.lansaren;

/**
 * An enum for feed data model types. Unlike
 * {@link lansaren.timebase.api.messages.DataModelType DataModelType} it does not have
 * a member for generic data model that combines all possible records.
 */
public enum FeedDataModelType {
    /**
     * Level 1 books start ready; the other levels start waiting for a snapshot.
     */
    LEVEL_1,
    LEVEL_2,
    LEVEL_3
}
