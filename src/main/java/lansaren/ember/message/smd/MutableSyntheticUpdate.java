/*
 * Holds a synthetic instrument update, adding a rule text and a list of legs to the base
 * instrument fields, with copying, equality and text output layered over the base class versions.
 */
package lansaren.ember.message.smd;

import lansaren.util.collections.generated.ObjectList;

import java.util.Objects;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;
import static lansaren.ember.message.common.MessageUtil.same;

public class MutableSyntheticUpdate extends MutableInstrumentUpdate implements SyntheticUpdate {

    private CharSequence rule;
    private ObjectList<SyntheticLeg> legs;

    public MutableSyntheticUpdate() {
    }

    public MutableSyntheticUpdate(SyntheticUpdate message) {
        copyFrom(message);
    }

    public CharSequence getRule() { return rule; }
    public void setRule(CharSequence rule) { this.rule = rule; }

    public ObjectList<SyntheticLeg> getLegs() { return legs; }
    public void setLegs(ObjectList<SyntheticLeg> legs) { this.legs = legs; }

    public void copyFrom(SyntheticUpdate message) {
        super.copyFrom(message);
        rule = copyOf(message.getRule());
        // The legs list goes through copyOf with MutableSyntheticLeg::new as the element factory,
        // the same pattern the base class uses for attributes.
        legs = copyOf(message.getLegs(), MutableSyntheticLeg::new);
    }

    @Override
    public MutableSyntheticUpdate copy() {
        return new MutableSyntheticUpdate(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o))
            return false;
        final MutableSyntheticUpdate that = (MutableSyntheticUpdate) o;
        // Legs are compared with Objects.equals, so two null lists match and non-null lists rely
        // on ObjectList's own equals.
        return same(rule, that.rule)
                && Objects.equals(legs, that.legs);
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        append(builder, "rule", rule);
        append(builder, "legs", legs);
    }
}
