/*
 * Holds one risk condition as a mutable object: a projection key paired with a text value.
 * Decoders fill it, and callers can copy it. Unlike the other risk holders shown, it defines
 * equality and hashing, so conditions can be compared or used as hash keys. The text part of both
 * relies on the MessageUtil helpers same and hash.
 */
package lansaren.ember.message.risk;

import java.util.Objects;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;
import static lansaren.ember.message.common.MessageUtil.hash;
import static lansaren.ember.message.common.MessageUtil.same;

public class MutableRiskCondition implements RiskCondition {

    private ProjectionKey projectionKey;
    private CharSequence value;

    public MutableRiskCondition() {
    }

    /**
     * The source must be non-null, since copyFrom reads its getters directly.
     */
    public MutableRiskCondition(RiskCondition message) {
        copyFrom(message);
    }

    public ProjectionKey getProjectionKey() { return projectionKey; }
    public void setProjectionKey(ProjectionKey projectionKey) { this.projectionKey = projectionKey; }

    public CharSequence getValue() { return value; }
    public void setValue(CharSequence value) { this.value = value; }

    /**
     * The key is an enum constant and is assigned as is, while the value goes through copyOf.
     */
    public void copyFrom(RiskCondition message) {
        projectionKey = message.getProjectionKey();
        value = copyOf(message.getValue());
    }

    @Override
    public MutableRiskCondition copy() {
        return new MutableRiskCondition(this);
    }

    @Override
    public boolean equals(Object o) {
        // Comparing getClass means a subclass instance never equals a MutableRiskCondition, which
        // keeps equals symmetric.
        if (o == null || o.getClass() != getClass())
            return false;
        final MutableRiskCondition that = (MutableRiskCondition) o;
        // Enum constants are singletons, so == is enough for the key. The text uses same, because
        // CharSequence implementations need not define content equality.
        return projectionKey == that.projectionKey
                && same(value, that.value);
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields that equals compares, so equal conditions get equal hashes.
        // Objects.hashCode gives 0 for a null key.
        return 31 * hash(value) + Objects.hashCode(projectionKey);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("RiskCondition{");
        append(builder, "projectionKey", projectionKey);
        append(builder, "value", value);
        return builder.append('}').toString();
    }
}
