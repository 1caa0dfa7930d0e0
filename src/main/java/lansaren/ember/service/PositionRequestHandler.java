/*
 * Single-method callback through which position requests are delivered.
 */
package lansaren.ember.service;

import lansaren.ember.message.trade.oms.PositionRequest;

/**
 * Receives position requests.
 */
public interface PositionRequestHandler {

    void onPositionRequest(PositionRequest request);
}
