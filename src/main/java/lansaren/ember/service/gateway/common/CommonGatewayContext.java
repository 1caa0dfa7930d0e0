/*
 * Holds the settings a gateway is built from: name and its packed id, clock, counter factory,
 * transport thread factory, client list, Aeron client, agent control and authentication. The full
 * constructor derives the id from the name once. The no-arg constructor leaves id at zero and
 * every reference null for setter-based configuration. In that case setName and setId must be
 * called separately, because neither updates the other. The Aeron client is not among the
 * constructor arguments and stays null until setAeron is called.
 */
package lansaren.ember.service.gateway.common;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.efix.agent.AgentGatewayControl;
import lansaren.ember.service.gateway.authentication.GatewayAuthentication;
import lansaren.ember.service.gateway.clientdb.api.GatewayClientInfo;

import io.aeron.Aeron;

import java.util.List;
import java.util.concurrent.ThreadFactory;

public class CommonGatewayContext {
    @Alphanumeric
    private long                    id;
    protected String                name;
    protected EpochClock            clock;
    protected CounterFactory        counterFactory;
    protected ThreadFactory         transportThreadFactory;

    protected List<GatewayClientInfo> gatewayClients;

    /**
     * Never set by either constructor; null until setAeron.
     */
    protected Aeron                 aeron;

    protected AgentGatewayControl    agent;

    protected GatewayAuthentication authentication;

    public CommonGatewayContext() {

    }

    public CommonGatewayContext(String name, EpochClock clock, CounterFactory counterFactory,
                                ThreadFactory transportThreadFactory, List<GatewayClientInfo> gatewayClients,
                                AgentGatewayControl agent, GatewayAuthentication authentication) {
        // The id is encoded only here; later changes to the name leave it as it was.
        this.id = AlphanumericCodec.encode(name);
        this.name = name;
        this.clock = clock;
        this.counterFactory = counterFactory;
        this.transportThreadFactory = transportThreadFactory;
        this.gatewayClients = gatewayClients;
        this.agent = agent;
        this.authentication = authentication;
    }

    @Alphanumeric
    public long getId() {
        return id;
    }

    public void setId(@Alphanumeric long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Does not recompute id; callers renaming a context must also call setId to keep the two
     * consistent.
     */
    public void setName(String name) {
        this.name = name;
    }

    public EpochClock getClock() {
        return clock;
    }

    public void setClock(EpochClock clock) {
        this.clock = clock;
    }

    public CounterFactory getCounterFactory() {
        return counterFactory;
    }

    public void setCounterFactory(CounterFactory counterFactory) {
        this.counterFactory = counterFactory;
    }

    public ThreadFactory getTransportThreadFactory() {
        return transportThreadFactory;
    }

    public void setTransportThreadFactory(ThreadFactory transportThreadFactory) {
        this.transportThreadFactory = transportThreadFactory;
    }

    /**
     * Returns the same list reference as getGatewayClients; both are backed by gatewayClients.
     */
    public List<GatewayClientInfo> getClientDatabase() {
        return gatewayClients;
    }

    public List<GatewayClientInfo> getGatewayClients() {
        return gatewayClients;
    }

    public void setGatewayClients(List<GatewayClientInfo> gatewayClients) {
        this.gatewayClients = gatewayClients;
    }

    public Aeron getAeron() {
        return aeron;
    }

    public void setAeron(Aeron aeron) {
        this.aeron = aeron;
    }

    public AgentGatewayControl getAgent() {
        return agent;
    }

    public void setAgent(AgentGatewayControl agent) {
        this.agent = agent;
    }

    public GatewayAuthentication getAuthentication() {
        return authentication;
    }

    public void setAuthentication(GatewayAuthentication authentication) {
        this.authentication = authentication;
    }
}
