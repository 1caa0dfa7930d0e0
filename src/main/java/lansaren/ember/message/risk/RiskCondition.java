package lansaren.ember.message.risk;

public interface RiskCondition {
    ProjectionKey getProjectionKey();
    boolean hasProjectionKey();
    CharSequence getValue();
    boolean hasValue();
    RiskCondition copy();
}
