package lansaren.ember.service;

import lansaren.ember.message.service.ServiceListResponse;

/**
 * Receives the answers to service requests.
 */
public interface ServiceApiHandler {

    /**
     * Answer to a service list request sent through ServiceRequestHandler.
     */
    void onServiceListResponse(ServiceListResponse response);
}
