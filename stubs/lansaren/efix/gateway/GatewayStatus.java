// Stand-in for the maker's FIX engine (lansaren.efix): the life cycle of a gateway.
package lansaren.efix.gateway;

public enum GatewayStatus {
    CREATED, OPENED, CLOSED
}
