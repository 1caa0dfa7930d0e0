/*
 * Creates one EbitMessageBusSession per logged-on connection. Every session gets the same decoder
 * and Ember instance, plus the application flags from that connection's logon request.
 */
package lansaren.ember.service.bus.ebit;

import lansaren.ebit.core.message.LogonRequest;
import lansaren.ebit.gateway.session.Session;
import lansaren.ebit.gateway.session.SessionContext;
import lansaren.ebit.gateway.session.SessionEngine;
import lansaren.ebit.gateway.session.SessionEngineContext;
import lansaren.ember.service.Ember;

final class EbitMessageBusSessionEngine extends SessionEngine {
    private final EbitMessageBusDecoder decoder = new EbitMessageBusDecoder();
    private final Ember ember;

    public EbitMessageBusSessionEngine(SessionEngineContext context, Ember ember) {
        super(context);
        this.ember = ember;
    }

    /**
     * Builds a fresh SessionContext bound to this engine for each connection. The logon's
     * application flags decide later whether the session may send app messages.
     */
    @Override
    protected Session assignSessionForConnection(long connectionId, int remoteIp, LogonRequest logonRequest) {
        SessionContext context = new SessionContext(this);
        return new EbitMessageBusSession(context, decoder, ember, logonRequest.getApplicationFlags());
    }
}
