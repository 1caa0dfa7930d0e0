/*
 * Runs an echo service on a FIX Gateway that owns the EchoSessions. open starts the gateway before
 * registering the sessions, and close, the close signal and readiness checks all pass straight to
 * the gateway. As ServiceWorkerAware, doFirst is the step that moves FIX traffic: each call polls
 * the gateway with a limit of 64 messages and counts what it processed. onException counts every
 * error but logs only when the ErrorThrottler allows. onNodeStatusEvent records the latest node
 * status and logs the transition.
 */
package lansaren.ember.service.gateway.echo.lansaren;

import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.service.ServiceWorkerAware;
import lansaren.anvil.util.counter.Counter;
import lansaren.efix.gateway.Gateway;
import lansaren.ember.service.gateway.echo.EchoGateway;
import lansaren.ember.service.gateway.marketdata.lansaren.counter.MDCounterFactory;
import lansaren.ember.service.gateway.marketdata.lansaren.counter.MDCounterType;
import lansaren.ember.service.gateway.trade.TradeGatewayContext;
import lansaren.ember.util.ErrorThrottler;
import lansaren.ember.util.ErrorThrottlerManager;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

import java.util.List;

public final class LansarenEchoGateway implements EchoGateway, ServiceWorkerAware {
    private static final Log LOG = LogFactory.getLog(LansarenEchoGateway.class);

    /**
     * Limit passed to each gateway poll, bounding the FIX work done in one doFirst call.
     */
    private static final int FIX_MESSAGES_LIMIT = 64;

    private final String name;
    private final long id;
    private final Gateway gateway;
    private final List<EchoSession> sessions;
    private final Counter fixMessageCounter;
    private final Counter errorCounter;
    private final ErrorThrottler errorThrottler;
    /**
     * Holds BOOTSTRAP until the first node status event replaces it.
     */
    private NodeStatus nodeStatus = NodeStatus.BOOTSTRAP;

    public LansarenEchoGateway(TradeGatewayContext context, Gateway gateway, List<EchoSession> sessions, MDCounterFactory counterFactory, ErrorThrottlerManager manager) {
        this.name = context.getName();
        this.id = context.getId();
        this.gateway = gateway;
        this.sessions = sessions;
        this.fixMessageCounter = counterFactory.makeServerCounter(MDCounterType.ServerFixMessagesProcessed);
        this.errorCounter = counterFactory.makeServerCounter(MDCounterType.ServerErrors);

        this.errorThrottler = new ErrorThrottler(manager);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void open() {
        gateway.open();
        // Sessions are registered only after the gateway has been opened.
        sessions.forEach(gateway::addSession);
    }

    @Override
    public void close() {
        gateway.close();
    }

    @Override
    public void onCloseSignal() {
        gateway.signalToClose();
    }

    @Override
    public boolean readyToClose() {
        return gateway.readyToClose();
    }

    @Override
    public int doFirst(int workDone) {
        // The processed count is added onto the incoming total. Example: workDone 3 with 10
        // messages polled returns 13.
        int fixMessagesProcessed = gateway.poll(FIX_MESSAGES_LIMIT);
        // The counter is updated only when something was processed.
        if (fixMessagesProcessed > 0) {
            fixMessageCounter.addOrdered(fixMessagesProcessed);
        }
        workDone += fixMessagesProcessed;

        return workDone;
    }

    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        NodeStatus oldNodeStatus = nodeStatus;
        NodeStatus newNodeStatus = event.getNodeStatus();
        this.nodeStatus = newNodeStatus;

        LOG.info("Echo Gateway %s switched from %s to %s role.")
                .with(name)
                .with(oldNodeStatus)
                .with(newNodeStatus);
    }

    @Override
    public void onException(Throwable e) {
        // Every exception is counted, even when the throttler suppresses its log line.
        errorCounter.incrementOrdered();

        if (errorThrottler.checkLimit()) {
            LOG.error().append("Unhandled exception: ").appendLast(e);
        }
    }
}
