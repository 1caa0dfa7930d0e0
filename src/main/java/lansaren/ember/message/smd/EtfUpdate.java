package lansaren.ember.message.smd;

public interface EtfUpdate extends InstrumentUpdate {
    CharSequence getUnderlying();
    boolean hasUnderlying();
    double getLeverage();
    boolean hasLeverage();
}
