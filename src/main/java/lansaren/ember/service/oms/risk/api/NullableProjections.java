package lansaren.ember.service.oms.risk.api;

import lansaren.ember.message.risk.ProjectionKey;

/**
 * Tells which projection keys an order may leave without a value and still pass.
 */
@FunctionalInterface
public interface NullableProjections {

    /**
     * True lets an order that has no value for this key through.
     */
    boolean isNullable(ProjectionKey projectionKey);
}
