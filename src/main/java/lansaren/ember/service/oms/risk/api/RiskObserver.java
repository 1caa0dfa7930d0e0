package lansaren.ember.service.oms.risk.api;

import lansaren.ember.service.oms.position.ProjectionPath;

import javax.annotation.Nullable;

/**
 * Told of a risk limit breach. The engine either vetoes the request (by throwing
 * RiskRuleBreachException) or halts trading at the path.
 */
@FunctionalInterface
public interface RiskObserver {

    /**
     * @param errorCode ordinal of a LansarenRiskCodes constant
     * @param message   may be a reused buffer, valid during the call only
     */
    void onBreach(ProjectionPath path, @Nullable String limitName, int errorCode, CharSequence message);
}
