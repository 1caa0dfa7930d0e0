/*
 * Integer tags for a gateway kind: unknown, order entry or market data.
 */
package lansaren.ember.service.gateway;

public class GatewayTag {
    public static final int UNKNOWN = 0;
    public static final int ORDER_ENTRY = 1;
    public static final int MARKET_DATA = 2;
}
