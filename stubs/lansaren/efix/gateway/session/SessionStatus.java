// Stand-in for the maker's FIX engine (lansaren.efix): the states of a gateway session.
package lansaren.efix.gateway.session;

public enum SessionStatus {
    TRANSPORT_DISCONNECTED, TRANSPORT_CONNECTED, SESSION_CONNECTED, LOGOUT_SENT
}
