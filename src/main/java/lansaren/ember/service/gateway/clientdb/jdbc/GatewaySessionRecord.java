/*
 * Mutable holder for one gateway session's settings: comp id, port, allowed remote address,
 * password, gateway name and client name. Setters store values as given, with no checks, so each
 * field stays null until set.
 */
package lansaren.ember.service.gateway.clientdb.jdbc;

class GatewaySessionRecord {
    private String compId;
    /**
     * Defaults to 0 when never set, since it is a primitive int.
     */
    private int port;
    private String allowedRemoteAddress;
    private String password;
    private String gatewayName;
    private String clientName;

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getAllowedRemoteAddress() {
        return allowedRemoteAddress;
    }

    public void setAllowedRemoteAddress(String allowedRemoteAddress) {
        this.allowedRemoteAddress = allowedRemoteAddress;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }
}
