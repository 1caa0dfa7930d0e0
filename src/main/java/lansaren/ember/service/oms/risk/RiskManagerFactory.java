/*
 * Builds one RiskManager from the RiskManagerContext it is given.
 */
package lansaren.ember.service.oms.risk;

import lansaren.ember.service.oms.risk.api.RiskManagerContext;

public interface RiskManagerFactory {
    RiskManager create(RiskManagerContext context);
}
