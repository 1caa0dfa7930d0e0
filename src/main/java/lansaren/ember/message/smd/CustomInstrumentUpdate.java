/*
 * Instrument update for a custom instrument, which names its type as free text.
 */
package lansaren.ember.message.smd;

public interface CustomInstrumentUpdate extends InstrumentUpdate {
    CharSequence getCustomType();
}
