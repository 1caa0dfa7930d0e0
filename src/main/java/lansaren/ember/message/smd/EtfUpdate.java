/*
 * ETF instrument update, adding an underlying and a leverage factor.
 */
package lansaren.ember.message.smd;

public interface EtfUpdate extends InstrumentUpdate {
    CharSequence getUnderlying();
    double getLeverage();
}
