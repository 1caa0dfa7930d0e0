package lansaren.ember.service.oms.risk.api;

/**
 * Creates the projection value definition of a risk manager.
 */
public interface ProjectionValueDefinitionFactory {

    ProjectionValueDefinition create(RiskManagerContext context);
}
