// Stand-in for the maker's FIX engine (lansaren.efix): whether a gateway's sessions run, are closing, or are all closed.
package lansaren.efix.gateway.session;

public enum SessionEngineStatus {
    ACTIVE, CLOSING, READY_TO_CLOSE
}
