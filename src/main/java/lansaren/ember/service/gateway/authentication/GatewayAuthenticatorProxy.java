/*
 * Runs an authenticator worker through a WorkerRunner built from the given thread factory and idle
 * strategy; open and close delegate straight to that runner.
 */
package lansaren.ember.service.gateway.authentication;

import lansaren.anvil.util.concurrent.Worker;
import lansaren.anvil.util.concurrent.WorkerRunner;
import lansaren.anvil.util.concurrent.strategy.IdleStrategy;

import java.util.concurrent.ThreadFactory;

public class GatewayAuthenticatorProxy implements GatewayAuthenticator {

    protected final WorkerRunner runner;

    public GatewayAuthenticatorProxy(Worker worker, ThreadFactory threadFactory, IdleStrategy idleStrategy) {
        this.runner = new WorkerRunner(threadFactory, worker, idleStrategy);
    }

    public void open() {
        runner.open();
    }

    @Override
    public void close() {
        runner.close();
    }
}
