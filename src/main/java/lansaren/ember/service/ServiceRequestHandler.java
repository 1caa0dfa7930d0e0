package lansaren.ember.service;

import lansaren.ember.message.service.ServiceKillSwitchRequest;
import lansaren.ember.message.service.ServiceListRequest;

/**
 * Receives requests about the services of the engine.
 */
public interface ServiceRequestHandler {

    void onServiceKillSwitchRequest(ServiceKillSwitchRequest request);

    /**
     * Answered by a ServiceListResponse, which arrives through ServiceApiHandler.
     */
    void onServiceListRequest(ServiceListRequest request);
}
