// Stand-in for the maker's FIX engine (lansaren.efix): the states of an endpoint session.
package lansaren.efix.endpoint.state;

public enum SessionStatus {
    DISCONNECTED, SOCKET_CONNECTED, SENT_LOGON, APPLICATION_CONNECTED, SENT_LOGOUT
}
