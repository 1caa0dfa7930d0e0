/*
 * Builds a LansarenEchoGateway from a TradeGatewayContext. It creates a FIX Gateway from the
 * context's name, thread factory and counter factory, a fresh transport idle strategy, and the
 * common fields from GatewaySettings. It then creates one EchoSession per client in the context's
 * client list, each listening on that client's port. setTransportIdleStrategy must be called
 * before create, because create calls the stored factory and a null one throws. Each created
 * gateway gets its own MDCounterFactory and ErrorThrottlerManager.
 */
package lansaren.ember.service.gateway.echo.lansaren;

import lansaren.anvil.util.concurrent.strategy.IdleStrategyFactory;
import lansaren.anvil.util.counter.Counter;
import lansaren.efix.gateway.Gateway;
import lansaren.efix.gateway.GatewayContext;
import lansaren.efix.gateway.session.SessionContext;
import lansaren.ember.service.gateway.GatewaySettings;
import lansaren.ember.service.gateway.clientdb.api.GatewayClientInfo;
import lansaren.ember.service.gateway.echo.EchoGatewayFactory;
import lansaren.ember.service.gateway.marketdata.lansaren.counter.MDCounterFactory;
import lansaren.ember.service.gateway.marketdata.lansaren.counter.MDCounterType;
import lansaren.ember.service.gateway.trade.TradeGatewayContext;
import lansaren.ember.util.ErrorThrottlerManager;

import java.util.ArrayList;
import java.util.List;

public class LansarenEchoGatewayFactory extends GatewaySettings implements EchoGatewayFactory {

    protected IdleStrategyFactory transportIdleStrategy;

    public void setTransportIdleStrategy(IdleStrategyFactory transportIdleStrategy) {
        this.transportIdleStrategy = transportIdleStrategy;
    }

    @Override
    public LansarenEchoGateway create(TradeGatewayContext context) {
        Gateway gateway = createGateway(context);
        // One counter factory serves both the sessions and the gateway, so they report server
        // counters through the same factory.
        MDCounterFactory counterFactory = new MDCounterFactory(context.getCounterFactory(), true);
        List<EchoSession> sessions = createSessions(gateway, context.getClientDatabase(), counterFactory);
        ErrorThrottlerManager manager = new ErrorThrottlerManager();

        return new LansarenEchoGateway(context, gateway, sessions, counterFactory, manager);
    }

    private Gateway createGateway(TradeGatewayContext context) {
        GatewayContext gatewayContext = new GatewayContext(context.getName());
        // A new idle strategy instance is created for each gateway built.
        gatewayContext.setTransportIdleStrategy(transportIdleStrategy.create());
        gatewayContext.setTransportThreadFactory(context.getTransportThreadFactory());
        gatewayContext.setCounterFactory(context.getCounterFactory());
        populateCommonGatewayContextFields(gatewayContext);

        return new Gateway(gatewayContext);
    }

    private List<EchoSession> createSessions(Gateway gateway, List<GatewayClientInfo> clientDatabase,
                                             MDCounterFactory counterFactory) {
        // Created once and handed to every session, so publish failures from all clients add up in
        // one counter.
        Counter otherPublishFailure = counterFactory.makeServerCounter(MDCounterType.ServerOtherMessagePublishFailure);
        List<EchoSession> sessions = new ArrayList<>();

        // An empty client list yields a gateway with no sessions.
        for (GatewayClientInfo clientInfo : clientDatabase) {
            int port = clientInfo.getPort();
            // The client's own SenderCompId becomes the session's TargetCompId, the identity
            // expected from the other side.
            String targetCompId = clientInfo.getSenderCompId();
            String password = clientInfo.getPassword();

            SessionContext sessionContext = new SessionContext(gateway);
            sessionContext.setLocalPort(port);
            sessionContext.setPassword(password);
            sessionContext.setTargetCompId(targetCompId);

            EchoSession session = new EchoSession(sessionContext, otherPublishFailure);
            sessions.add(session);
        }

        return sessions;
    }
}
