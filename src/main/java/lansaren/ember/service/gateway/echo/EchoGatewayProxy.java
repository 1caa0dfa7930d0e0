/*
 * Wraps an EchoGateway behind a QueuedServiceProxy, so calls are placed on the given ring buffer
 * instead of reaching the target directly. An EchoGatewayWorker reads that same buffer on a thread
 * from threadFactory and invokes the target. The proxy reports the target's id and name.
 */
package lansaren.ember.service.gateway.echo;

import lansaren.anvil.service.ReliableServiceProxy;
import lansaren.anvil.service.proxy.queued.QueuedServiceProxy;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;
import lansaren.anvil.util.concurrent.strategy.IdleStrategy;
import lansaren.anvil.util.counter.CounterFactory;

import java.util.concurrent.ThreadFactory;

public class EchoGatewayProxy extends ReliableServiceProxy implements EchoGateway {

    public EchoGatewayProxy(EchoGateway target, RingBuffer queue, ThreadFactory threadFactory,
                            IdleStrategy idleStrategy, CounterFactory counterFactory) {

        // The worker and the proxy share one queue, and a counter named ProxyFailedOffers is
        // created from the supplied counter factory for the queued proxy.
        super(target.getId(), target.getName(), new QueuedServiceProxy(queue,
                new EchoGatewayWorker(target, queue), threadFactory, idleStrategy,
                counterFactory.newCounter("ProxyFailedOffers")));
    }

}
