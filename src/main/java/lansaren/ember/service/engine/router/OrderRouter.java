package lansaren.ember.service.engine.router;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.service.oms.risk.api.RiskOrder;

/**
 * Chooses the service a new order goes to.
 */
public interface OrderRouter {

    /** Long.MIN_VALUE when there is none; the engine then rejects the order. */
    @Alphanumeric
    long getServiceId(OrderNewRequest request, RiskOrder order);
}
