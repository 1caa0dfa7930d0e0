/*
 * Read view of a risk limit: a name and a value, both text.
 */
package lansaren.ember.message.risk;

public interface RiskLimit {
    CharSequence getName();
    CharSequence getValue();
}
