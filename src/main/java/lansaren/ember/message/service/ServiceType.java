/*
 * Service kinds; ServiceInfoDecoder resolves the encoded type against this enum's values() array.
 */
package lansaren.ember.message.service;

public enum ServiceType {
    ALGORITHM, TRADE_CONNECTOR
}
