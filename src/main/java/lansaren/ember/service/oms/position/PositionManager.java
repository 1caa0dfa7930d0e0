package lansaren.ember.service.oms.position;

import lansaren.ember.message.risk.RiskCondition;
import lansaren.ember.service.oms.risk.api.Position;
import lansaren.util.collections.generated.ObjectList;

import java.util.function.BiConsumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Finds positions by projection.
 */
public interface PositionManager {

    /** The configured projection of that name ("Account/Symbol"), or null. */
    @Nullable
    Projection lookup(@Nonnull CharSequence projection);

    /**
     * Hands every position of the projection that matches the selector to the consumer; a key
     * missing from the selector matches every value.
     */
    <Cookie> void visit(@Nonnull Projection projection, @Nullable ObjectList<RiskCondition> selector, @Nonnull BiConsumer<Position, Cookie> consumer, Cookie cookie);
}
