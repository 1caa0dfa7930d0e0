package lansaren.ember.message.smd;

import lansaren.anvil.util.annotation.Timestamp;

public interface FutureUpdate extends InstrumentUpdate {
    CharSequence getRootSymbol();
    boolean hasRootSymbol();
    CharSequence getContractMonths();
    boolean hasContractMonths();
    @Timestamp long getExpirationDate();
    boolean hasExpirationDate();
    @Timestamp long getFirstTradedDate();
    boolean hasFirstTradedDate();
    @Timestamp long getLastTradedDate();
    boolean hasLastTradedDate();
    @Timestamp long getRollDate();
    boolean hasRollDate();
    @Timestamp long getFirstNoticeDate();
    boolean hasFirstNoticeDate();
    int getContractMonth();
    boolean hasContractMonth();
    int getContractYear();
    boolean hasContractYear();
}
