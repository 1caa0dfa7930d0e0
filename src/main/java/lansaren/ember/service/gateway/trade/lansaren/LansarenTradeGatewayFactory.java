/*
 * Builds a LansarenTradeGateway from bean settings and the trade gateway context. It configures
 * the FIX gateway and registers it with the agent and authentication only when each is present,
 * then creates one session for each client database entry. One CodecContext and one
 * ConnectorStatusRegistry are shared by all sessions and the gateway.
 */
package lansaren.ember.service.gateway.trade.lansaren;

import lansaren.anvil.util.annotation.BeanFactory;
import lansaren.anvil.util.annotation.Optional;
import lansaren.anvil.util.concurrent.strategy.IdleStrategyFactory;
import lansaren.efix.agent.AgentGatewayControl;
import lansaren.efix.gateway.Gateway;
import lansaren.efix.gateway.GatewayContext;
import lansaren.efix.gateway.session.SessionContext;
import lansaren.ember.service.OrderRequestTransformer;
import lansaren.ember.service.gateway.GatewaySettings;
import lansaren.ember.service.gateway.GatewayTag;
import lansaren.ember.service.gateway.authentication.GatewayAuthentication;
import lansaren.ember.service.gateway.clientdb.api.GatewayClientInfo;
import lansaren.ember.service.gateway.trade.TradeGatewayContext;
import lansaren.ember.service.gateway.trade.TradeGatewayFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Bean-configured factory that builds one Lansaren FIX trade gateway plus a session for each entry
 * in the client database. The setters exist for configuration binding and must be called before
 * create.
 */
public class LansarenTradeGatewayFactory extends GatewaySettings implements TradeGatewayFactory {

    /**
     * create() asks this factory for a new idle strategy on each gateway build.
     */
    protected IdleStrategyFactory transportIdleStrategy = new IdleStrategyFactory();
    /**
     * Default trader id resolution, passed unchanged to every session.
     */
    protected TraderIdResolution traderIdResolution = TraderIdResolution.SENDER_SUB_ID;

    /**
     * Optional and may stay null; the same transformer instance goes to every session.
     */
    @BeanFactory @Optional
    protected OrderRequestTransformer transformer;

    /**
     * This flag and sendCustomAttributes default to false and only feed the CodecContext.
     */
    @Optional
    protected boolean sendEmberSequence;

    @Optional
    protected boolean sendCustomAttributes;

    public void setTransportIdleStrategy(IdleStrategyFactory value) {
        transportIdleStrategy = value;
    }

    public void setTraderIdResolution(final TraderIdResolution value) {
        traderIdResolution = value;
    }

    public void setTransformer(OrderRequestTransformer transformer) {
        this.transformer = transformer;
    }

    public void setSendEmberSequence(boolean sendEmberSequence) {
        this.sendEmberSequence = sendEmberSequence;
    }

    public void setSendCustomAttributes(boolean sendCustomAttributes) {
        this.sendCustomAttributes = sendCustomAttributes;
    }

    @Override
    public LansarenTradeGateway create(TradeGatewayContext tradeGatewayContext) {
        final AgentGatewayControl agent = tradeGatewayContext.getAgent();
        final GatewayAuthentication authentication = tradeGatewayContext.getAuthentication();

        final GatewayContext gatewayContext = new GatewayContext(tradeGatewayContext.getName());
        gatewayContext.setGatewayTag(GatewayTag.ORDER_ENTRY);
        gatewayContext.setEpochClock(tradeGatewayContext.getClock());
        gatewayContext.setTransportIdleStrategy(transportIdleStrategy.create());
        gatewayContext.setTransportThreadFactory(tradeGatewayContext.getTransportThreadFactory());
        gatewayContext.setCounterFactory(tradeGatewayContext.getCounterFactory());
        // Control and authentication are enabled exactly when the matching object exists, matching
        // the registrations below.
        gatewayContext.setEnableControl(agent != null);
        gatewayContext.setEnableAuthentication(authentication != null);
        // Inherited GatewaySettings values are applied after the fields set above.
        populateCommonGatewayContextFields(gatewayContext);

        Gateway gateway = new Gateway(gatewayContext);

        final List<LansarenTradeSession> sessions = new ArrayList<>();
        if (agent != null) {
            agent.addGateway(gateway);
        }
        if (authentication != null) {
            authentication.addGateway(gateway);
        }

        // Built after the gateway context is populated, because it uses that context's cached
        // epoch clock.
        final CodecContext codecContext = new CodecContext(gatewayContext.getCachedEpochClock(), sendEmberSequence, sendCustomAttributes);
        final ConnectorStatusRegistry connectorStatusRegistry = new ConnectorStatusRegistry();
        final List<GatewayClientInfo> clientDatabase = tradeGatewayContext.getClientDatabase();
        // An empty client database yields a gateway with no sessions, so every routed event is
        // dropped.
        for (final GatewayClientInfo clientInfo : clientDatabase) {
            final int port = clientInfo.getPort();
            // The client's sender comp id becomes the session's target comp id.
            final String targetCompId = clientInfo.getSenderCompId();
            final String password = clientInfo.getPassword();
            final List<String> customerIds = clientInfo.getCustomerIds();
            SessionContext sessionContext = new SessionContext(gateway);
            sessionContext.setLocalPort(port);
            sessionContext.setPassword(password);
            sessionContext.setTargetCompId(targetCompId);
            LansarenTradeSession session = new LansarenTradeSession(
                    tradeGatewayContext, sessionContext, customerIds, codecContext, connectorStatusRegistry,
                    traderIdResolution, transformer);
            sessions.add(session);
        }

        // The gateway gets the same registry and codec context as its sessions.
        return new LansarenTradeGateway(tradeGatewayContext, gateway, sessions, connectorStatusRegistry, codecContext);
    }
}
