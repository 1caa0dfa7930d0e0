/*
 * Holds the dependencies a MessageBusService factory is given: the Ember instance, a thread
 * factory provider, a service proxy, a counter factory and an Aeron client. Each one is readable
 * and replaceable through plain getters and setters.
 */
package lansaren.ember.service.bus;

import lansaren.anvil.service.proxy.ServiceProxy;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.ember.service.Ember;

import io.aeron.Aeron;

import java.util.concurrent.ThreadFactory;
import java.util.function.Function;

public final class MessageBusServiceContext {

    private Ember ember;
    /**
     * Maps a String to a ThreadFactory rather than holding a single factory.
     */
    private Function<String, ThreadFactory> threadFactory;
    private ServiceProxy serviceProxy;
    private CounterFactory counterFactory;
    private Aeron aeron;

    /**
     * Only ember is set here. The other four fields stay null, and their getters return null,
     * until the matching setters run.
     */
    public MessageBusServiceContext(Ember ember) {
        this.ember = ember;
    }

    public Ember getEmber() {
        return ember;
    }

    public void setEmber(Ember ember) {
        this.ember = ember;
    }

    public Function<String, ThreadFactory> getThreadFactory() {
        return threadFactory;
    }

    public void setThreadFactory(Function<String, ThreadFactory> threadFactory) {
        this.threadFactory = threadFactory;
    }

    public ServiceProxy getServiceProxy() {
        return serviceProxy;
    }

    public void setServiceProxy(ServiceProxy serviceProxy) {
        this.serviceProxy = serviceProxy;
    }

    public CounterFactory getCounterFactory() {
        return counterFactory;
    }

    public void setCounterFactory(CounterFactory counterFactory) {
        this.counterFactory = counterFactory;
    }

    public Aeron getAeron() {
        return aeron;
    }

    public void setAeron(Aeron aeron) {
        this.aeron = aeron;
    }
}
