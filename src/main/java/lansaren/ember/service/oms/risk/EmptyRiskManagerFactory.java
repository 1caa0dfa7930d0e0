/*
 * Hands out a new no-op EmptyRiskManager and ignores the context.
 */
package lansaren.ember.service.oms.risk;

import lansaren.ember.service.oms.risk.api.RiskManagerContext;

public class EmptyRiskManagerFactory implements RiskManagerFactory {

    @Override
    public EmptyRiskManager create(RiskManagerContext context) {
        return new EmptyRiskManager();
    }
}
