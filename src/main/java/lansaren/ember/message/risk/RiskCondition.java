/*
 * Read view of a risk condition: a projection key, its text value and a copy method.
 */
package lansaren.ember.message.risk;

public interface RiskCondition {
    ProjectionKey getProjectionKey();
    CharSequence getValue();
    RiskCondition copy();
}
