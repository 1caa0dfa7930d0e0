/*
 * Read-only view of one synthetic leg: a symbol and a decimal ratio.
 */
package lansaren.ember.message.smd;

import com.epam.deltix.dfp.Decimal;

public interface SyntheticLeg {
    CharSequence getSymbol();
    @Decimal long getRatio();
}
