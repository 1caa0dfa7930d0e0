/*
 * Picks the destination named in the new-order request, ignoring the risk order.
 */
package lansaren.ember.service.engine.router;

import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.service.oms.risk.api.RiskOrder;

/**
 * Routes each order to the destination its request names.
 */
public final class DestinationOrderRouter implements OrderRouter {

    /**
     * Holds no state, so one shared instance serves all callers.
     */
    public static final DestinationOrderRouter INSTANCE = new DestinationOrderRouter();

    @Override
    public long getServiceId(OrderNewRequest request, RiskOrder order) {
        return request.getDestinationId();
    }
}
