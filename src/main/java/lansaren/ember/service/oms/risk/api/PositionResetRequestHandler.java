package lansaren.ember.service.oms.risk.api;

import lansaren.ember.message.trade.oms.PositionResetRequest;

/**
 * Takes the position reset requests that the risk manager schedules.
 */
public interface PositionResetRequestHandler {

    void onPositionResetRequest(PositionResetRequest request);
}
