/*
 * Instrument kinds; InstrumentUpdateDecoder resolves the encoded type against values().
 */
package lansaren.ember.message.smd;

public enum InstrumentType {
    EQUITY, ETF, INDEX, FX, FUTURE, OPTION, BOND, SYNTHETIC, CUSTOM
}
