// Stand-in for the maker's service framework (lansaren.anvil.service): encodes a service's calls through a ServiceProxy.
package lansaren.anvil.service;

import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.NodeStatusEventEncoder;
import lansaren.anvil.service.proxy.ServiceOverloadException;
import lansaren.anvil.service.proxy.ServiceProxy;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.codec.MonoEncoder;

import java.util.concurrent.TimeUnit;

public abstract class ReliableServiceProxy implements ReliableService {

    @Alphanumeric
    protected final long id;
    protected final String name;
    protected final ServiceProxy proxy;

    /** N/8 of the proxy's window: the higher the share, the later such messages are refused. */
    protected final int p4of8WindowLimit;
    protected final int p5of8WindowLimit;
    protected final int p6of8WindowLimit;
    protected final int p7of8WindowLimit;

    protected volatile boolean isLeader;

    protected ReliableServiceProxy(@Alphanumeric long id, String name, ServiceProxy proxy) {
        this.id = id;
        this.name = name;
        this.proxy = proxy;

        int max = proxy.maxWindowLength();
        this.p4of8WindowLimit = WindowLimit.p4of8(max);
        this.p5of8WindowLimit = WindowLimit.of8(5, max);
        this.p6of8WindowLimit = WindowLimit.of8(6, max);
        this.p7of8WindowLimit = WindowLimit.of8(7, max);
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void open() {
        proxy.open();
    }

    @Override
    public void close() {
        proxy.close();
    }

    public void close(long timeout, TimeUnit unit) {
        proxy.close(timeout, unit);
    }

    /** The event travels through the queue like any message, past any override of publish. */
    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        isLeader = event.getNodeStatus() == NodeStatus.LEADER;
        send(event, NodeStatusEventEncoder.INSTANCE);
    }

    /** Retries until the proxy accepts the message. */
    protected <M> void publish(M message, MonoEncoder<M> encoder) {
        send(message, encoder);
    }

    protected <M> void publish(M message, MonoEncoder<M> encoder, int windowLimit) {
        int messageType = encoder.getMessageType();
        int messageLength = encoder.size(message);
        while (!proxy.offer(messageType, messageLength, message, encoder, windowLimit))
            Thread.yield();
    }

    /** One attempt; throws ServiceOverloadException.INSTANCE when refused. */
    protected <M> void offer(M message, MonoEncoder<M> encoder, int windowLimit) {
        if (!proxy.offer(encoder.getMessageType(), encoder.size(message), message, encoder, windowLimit))
            throw ServiceOverloadException.INSTANCE;
    }

    private <M> void send(M message, MonoEncoder<M> encoder) {
        int messageType = encoder.getMessageType();
        int messageLength = encoder.size(message);
        while (!proxy.offer(messageType, messageLength, message, encoder))
            Thread.yield();
    }
}
