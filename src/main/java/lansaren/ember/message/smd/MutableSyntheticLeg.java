/*
 * Holds one leg of a synthetic instrument, a symbol with a decimal ratio, as a mutable message
 * compared by value.
 */
package lansaren.ember.message.smd;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendDecimal;
import static lansaren.ember.message.common.MessageUtil.copyOf;
import static lansaren.ember.message.common.MessageUtil.hash;
import static lansaren.ember.message.common.MessageUtil.same;

public class MutableSyntheticLeg implements SyntheticLeg {

    private CharSequence symbol;
    /**
     * Decimal64Utils.NULL marks the ratio as unset.
     */
    private @Decimal long ratio = Decimal64Utils.NULL;

    public MutableSyntheticLeg() {
    }

    public MutableSyntheticLeg(SyntheticLeg message) {
        copyFrom(message);
    }

    public CharSequence getSymbol() { return symbol; }
    public void setSymbol(CharSequence symbol) { this.symbol = symbol; }

    public long getRatio() { return ratio; }
    public void setRatio(long ratio) { this.ratio = ratio; }

    /**
     * The symbol goes through copyOf; the ratio is a primitive long and is assigned directly.
     */
    public void copyFrom(SyntheticLeg message) {
        symbol = copyOf(message.getSymbol());
        ratio = message.getRatio();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass())
            return false;
        final MutableSyntheticLeg that = (MutableSyntheticLeg) o;
        // The ratio is compared by its raw long encoding with ==.
        return same(symbol, that.symbol)
                && ratio == that.ratio;
    }

    @Override
    public int hashCode() {
        // Only the symbol feeds the hash, so legs with the same symbol but different ratios share
        // a hash value.
        return hash(symbol);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("SyntheticLeg{");
        append(builder, "symbol", symbol);
        appendDecimal(builder, "ratio", ratio);
        return builder.append('}').toString();
    }
}
