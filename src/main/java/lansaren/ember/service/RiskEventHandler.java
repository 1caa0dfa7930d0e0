package lansaren.ember.service;

import lansaren.ember.message.risk.RiskTableSnapshotResponse;
import lansaren.ember.message.risk.RiskUpdateResponse;

/**
 * Receives the answers to risk table requests, and kill switch events.
 */
public interface RiskEventHandler extends KillSwitchHandler {

    /**
     * Answer to a risk update. Kill switch events arrive through the inherited method.
     */
    void onRiskUpdateResponse(RiskUpdateResponse response);

    void onRiskTableSnapshotResponse(RiskTableSnapshotResponse response);
}
