/*
 * Equity instrument update; it adds nothing to the common instrument fields.
 */
package lansaren.ember.message.smd;

public interface EquityUpdate extends InstrumentUpdate {
}
