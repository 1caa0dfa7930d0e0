/*
 * Read-only view of an instrument update that also carries rule text and a list of legs.
 */
package lansaren.ember.message.smd;

import lansaren.util.collections.generated.ObjectList;

public interface SyntheticUpdate extends InstrumentUpdate {
    CharSequence getRule();
    ObjectList<SyntheticLeg> getLegs();
}
