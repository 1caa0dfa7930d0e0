/*
 * Equity instrument update with no fields beyond the base ones; copyFrom and copy() just delegate
 * to the inherited copy logic.
 */
package lansaren.ember.message.smd;

public class MutableEquityUpdate extends MutableInstrumentUpdate implements EquityUpdate {

    public MutableEquityUpdate() {
    }

    public MutableEquityUpdate(EquityUpdate message) {
        copyFrom(message);
    }

    public void copyFrom(EquityUpdate message) {
        super.copyFrom(message);
    }

    @Override
    public MutableEquityUpdate copy() {
        return new MutableEquityUpdate(this);
    }
}
