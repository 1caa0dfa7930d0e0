package lansaren.ember.service.oms.risk.api;

import lansaren.ember.message.risk.ProjectionKey;

import javax.annotation.Nullable;

/**
 * Tells the value that an order has for a projection key.
 */
public interface ProjectionValueDefinition {

    /** Null when the order has no value for the key. */
    @Nullable
    CharSequence getProjectionValue(ProjectionKey projectionKey, RiskOrder order);
}
