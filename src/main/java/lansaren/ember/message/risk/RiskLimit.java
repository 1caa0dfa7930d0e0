package lansaren.ember.message.risk;

public interface RiskLimit {
    CharSequence getName();
    boolean hasName();
    CharSequence getValue();
    boolean hasValue();
}
