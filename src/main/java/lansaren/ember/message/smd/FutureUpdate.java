/*
 * Instrument update for a future: root symbol, contract months text, five life-cycle timestamps,
 * and contract month and year.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.annotation.Timestamp;

public interface FutureUpdate extends InstrumentUpdate {
    CharSequence getRootSymbol();
    CharSequence getContractMonths();
    @Timestamp long getExpirationDate();
    @Timestamp long getFirstTradedDate();
    @Timestamp long getLastTradedDate();
    @Timestamp long getRollDate();
    @Timestamp long getFirstNoticeDate();
    int getContractMonth();
    int getContractYear();
}
