package lansaren.ember.service.oms.risk.api;

import lansaren.ember.service.oms.position.ProjectionPath;

/**
 * Creates the rule that checks one limit at one path.
 *
 * @throws IllegalArgumentException for a limit it does not know
 */
public interface RiskRulesFactory {

    RiskRule create(String limitName, ProjectionPath path, RiskManagerContext context);
}
