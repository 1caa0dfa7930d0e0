/*
 * Index instrument update; it adds nothing to the common instrument fields.
 */
package lansaren.ember.message.smd;

public interface IndexUpdate extends InstrumentUpdate {
}
