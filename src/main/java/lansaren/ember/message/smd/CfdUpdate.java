/*
 * Instrument update for a CFD, adding a rollover date and an underlying.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.annotation.Timestamp;

public interface CfdUpdate extends InstrumentUpdate {
    @Timestamp long getRolloverDate();
    CharSequence getUnderlying();
}
