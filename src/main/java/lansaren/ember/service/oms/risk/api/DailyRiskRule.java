package lansaren.ember.service.oms.risk.api;

/**
 * A rule with counts that start again every trading day.
 */
public interface DailyRiskRule {

    /**
     * Restarts the counts kept for the day.
     */
    void onDailyReset();
}
