/*
 * Currency instrument kinds; CurrencyUpdateDecoder resolves the encoded value against values().
 */
package lansaren.ember.message.smd;

public enum CurrencyType {
    SPOT, CROSS
}
