/*
 * Splits counters into server-wide ones and ones kept per symbol.
 */
package lansaren.ember.service.gateway.marketdata.lansaren.counter;

public enum MDCounterScope {
    SERVER,
    SYMBOL
}
