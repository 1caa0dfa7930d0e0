/*
 * Index instrument update with only the base fields; copyFrom and copy() delegate to the inherited
 * copy logic.
 */
package lansaren.ember.message.smd;

public class MutableIndexUpdate extends MutableInstrumentUpdate implements IndexUpdate {

    public MutableIndexUpdate() {
    }

    public MutableIndexUpdate(IndexUpdate message) {
        copyFrom(message);
    }

    public void copyFrom(IndexUpdate message) {
        super.copyFrom(message);
    }

    @Override
    public MutableIndexUpdate copy() {
        return new MutableIndexUpdate(this);
    }
}
