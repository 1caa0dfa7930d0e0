/*
 * Holds the counter factory, thread factory and idle strategy that an authenticator factory reads
 * when it creates the authentication service; BaseGatewayAuthenticatorFactory takes the thread
 * factory and idle strategy to run its worker.
 */
package lansaren.ember.service.gateway.authentication;

import lansaren.anvil.util.concurrent.strategy.IdleStrategy;
import lansaren.anvil.util.counter.CounterFactory;

import java.util.concurrent.ThreadFactory;

public class GatewayAuthenticatorContext {

    protected final CounterFactory counterFactory;
    protected final ThreadFactory threadFactory;
    protected final IdleStrategy idleStrategy;

    /**
     * No null checks are made on any argument.
     */
    public GatewayAuthenticatorContext(CounterFactory counterFactory, ThreadFactory threadFactory, IdleStrategy idleStrategy) {
        this.counterFactory = counterFactory;
        this.threadFactory = threadFactory;
        this.idleStrategy = idleStrategy;
    }

    public CounterFactory getCounterFactory() {
        return counterFactory;
    }

    public ThreadFactory getThreadFactory() {
        return threadFactory;
    }

    public IdleStrategy getIdleStrategy() {
        return idleStrategy;
    }

}
