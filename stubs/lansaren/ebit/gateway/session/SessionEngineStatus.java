// Stand-in for the maker's binary TCP gateway (lansaren.ebit): the life of a session engine.
package lansaren.ebit.gateway.session;

public enum SessionEngineStatus {
    ACTIVE, CLOSING, READY_TO_CLOSE
}
