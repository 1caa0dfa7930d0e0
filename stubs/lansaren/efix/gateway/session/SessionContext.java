// Stand-in for the maker's FIX engine (lansaren.efix): the settings of one gateway session: its gateway, listening port and client.
package lansaren.efix.gateway.session;

import lansaren.efix.gateway.Gateway;

public class SessionContext {
    private final Gateway gateway;
    private int localPort;
    private String password;
    private String targetCompId;

    public SessionContext(Gateway gateway) {
        this.gateway = gateway;
    }

    public Gateway getGateway() {
        return gateway;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    /** null: no Password(554) is asked for. */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** The client's SenderCompID(49). */
    public String getTargetCompId() {
        return targetCompId;
    }

    public void setTargetCompId(String targetCompId) {
        this.targetCompId = targetCompId;
    }
}
