// Stand-in for the maker's binary TCP gateway (lansaren.ebit): what a new session needs from its engine.
package lansaren.ebit.gateway.session;

public final class SessionContext {

    final SessionEngine engine;

    public SessionContext(final SessionEngine engine) {
        this.engine = engine;
    }
}
