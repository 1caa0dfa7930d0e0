/*
 * Kinds of FIX gateway a client session can belong to.
 */
package lansaren.ember.service.gateway.clientdb.api;

public enum GatewayType {
    FIX_ORDER_ENTRY,
    FIX_MARKET_DATA
}
