/*
 * Mutable holder for one named risk limit: two text fields, name and value, set by
 * RiskLimitDecoder or by callers. toString renders both fields through MessageUtil.append.
 */
package lansaren.ember.message.risk;

import static lansaren.ember.message.common.MessageUtil.append;

public class MutableRiskLimit implements RiskLimit {

    private CharSequence name;
    private CharSequence value;

    public CharSequence getName() { return name; }
    public void setName(CharSequence name) { this.name = name; }

    public CharSequence getValue() { return value; }
    public void setValue(CharSequence value) { this.value = value; }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("RiskLimit{");
        append(builder, "name", name);
        append(builder, "value", value);
        return builder.append('}').toString();
    }
}
