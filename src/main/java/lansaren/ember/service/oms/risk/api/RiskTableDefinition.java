package lansaren.ember.service.oms.risk.api;

import lansaren.ember.service.oms.position.Projection;

import java.util.List;

/**
 * A risk table: its projection and the limits that its rows may set.
 */
public final class RiskTableDefinition {

    private final Projection projection;
    private final List<RiskLimitDefinition> limits;

    public RiskTableDefinition(Projection projection, List<RiskLimitDefinition> limits) {
        // The list is stored as passed, so its order is the order getLimit searches in.
        this.projection = projection;
        this.limits = limits;
    }

    public Projection getProjection() {
        return projection;
    }

    public List<RiskLimitDefinition> getLimits() {
        return limits;
    }

    public int getLimitsCount() {
        return limits.size();
    }

    /** Null if the table has no limit of that name. */
    public RiskLimitDefinition getLimit(CharSequence name) {
        // Linear search by content, so any CharSequence name matches. Of duplicate names, the
        // first wins.
        for (RiskLimitDefinition limit : limits)
            if (limit.getName().contentEquals(name))
                return limit;
        return null;
    }
}
