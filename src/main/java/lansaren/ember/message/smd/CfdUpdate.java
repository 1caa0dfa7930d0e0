package lansaren.ember.message.smd;

import lansaren.anvil.util.annotation.Timestamp;

public interface CfdUpdate extends InstrumentUpdate {
    @Timestamp long getRolloverDate();
    boolean hasRolloverDate();
    CharSequence getUnderlying();
    boolean hasUnderlying();
}
