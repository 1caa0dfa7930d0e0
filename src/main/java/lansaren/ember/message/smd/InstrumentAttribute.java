/*
 * One key and value text pair attached to an instrument update.
 */
package lansaren.ember.message.smd;

public interface InstrumentAttribute {
    CharSequence getKey();
    boolean hasKey();
    CharSequence getValue();
}
