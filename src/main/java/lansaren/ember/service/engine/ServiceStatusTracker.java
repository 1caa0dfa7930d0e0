/*
 * Tracks, per service id, a small bit set of status flags and rejects orders whose source or
 * destination is disabled, or whose destination connector is disconnected. Services are registered
 * through addTradeConnector and addAlgorithm, which store a status word and an "Enabled" counter
 * under the same id. Session status events flip the disconnected flag of connectors only, and
 * kill-switch requests flip the disabled flag and mirror it to the counter. verify checks orders
 * only while the last node status event reported this node as leader.
 */
package lansaren.ember.service.engine;

import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.service.NodeEventHandler;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.counter.Counter;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.anvil.util.counter.ParentCounterFactory;
import lansaren.ember.message.service.ServiceKillSwitchRequest;
import lansaren.ember.message.service.ServiceListRequest;
import lansaren.ember.message.trade.SessionStatus;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.service.ServiceRequestHandler;
import lansaren.ember.service.SessionEventHandler;
import lansaren.ember.service.algorithm.Algorithm;
import lansaren.ember.service.algorithm.AlgorithmCounters;
import lansaren.ember.service.connector.TradeConnector;
import lansaren.ember.service.connector.TradeConnectorCounters;
import lansaren.ember.service.data.Order;
import lansaren.ember.service.op.RequestRejectException;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

import org.agrona.collections.Long2LongHashMap;
import org.agrona.collections.Long2ObjectHashMap;

public final class ServiceStatusTracker implements NodeEventHandler, SessionEventHandler, ServiceRequestHandler {

    private static final Log LOG = LogFactory.getLog(ServiceStatusTracker.class);
    /**
     * Status word bits: bit 0 marks a trade connector, bit 1 a disconnected session and bit 2 a
     * disabled service, so an enabled, connected connector is 1 and an enabled algorithm is 0.
     */
    private static final long CONNECTOR_MASK = 0b01;
    private static final long DISCONNECTED_MASK = 0b10;
    private static final long DISABLED_MASK = 0b100;
    /**
     * Returned by the map for ids never registered; it is Long.MIN_VALUE, so it is negative and
     * has none of the three flag bits set.
     */
    private static final long MISSING_VALUE = 0x8000_0000_0000_0000L;

    private final Long2LongHashMap statuses = new Long2LongHashMap(8, 0.45f, MISSING_VALUE);
    private final Long2ObjectHashMap<Counter> counters = new Long2ObjectHashMap<>(8, 0.45f);
    private final CounterFactory counterFactory;

    private boolean verify;

    ServiceStatusTracker(CounterFactory counterFactory) {
        // A ParentCounterFactory is unwrapped so that counters are created by its parent.
        this.counterFactory = counterFactory instanceof ParentCounterFactory ? ((ParentCounterFactory)counterFactory).getParent() : counterFactory;
    }

    // NodeEventHandler

    @Override
    public void onNodeStatusEvent(NodeStatusEvent event) {
        // Any status other than LEADER turns order verification off until the next node status
        // event.
        this.verify = (event.getNodeStatus() == NodeStatus.LEADER);
    }

    // SessionEventHandler

    @Override
    public void onSessionStatusEvent(SessionStatusEvent event) {
        long id = event.getSourceId();
        long status = this.statuses.get(id);

        // An unknown id yields MISSING_VALUE, whose low bits are zero, so unregistered sources are
        // ignored here too.
        if ((status & CONNECTOR_MASK) != 0L) { // skip non-connectors
            // CONNECTED clears the disconnected bit and every other session status sets it, e.g. 1
            // becomes 3.
            long newStatus = event.getStatus() == SessionStatus.CONNECTED ? status & (~DISCONNECTED_MASK) : status | DISCONNECTED_MASK;
            this.statuses.put(id, newStatus);
        }
    }

    // Internal Services Messages

    @Override
    public void onServiceKillSwitchRequest(ServiceKillSwitchRequest request) {
        long id = request.getDestinationId();
        long status = this.statuses.get(id);

        if (request.isEnable())
            LOG.info("Service %s received resume request, status:%s").withAlphanumeric(id).with(status);
        else
            LOG.info("Service %s received kill request, status:%s").withAlphanumeric(id).with(status);

        // Unknown ids are only logged; a known id always has a counter because both add methods
        // store one.
        if (status != MISSING_VALUE) {
            long newStatus = request.isEnable() ? status & (~DISABLED_MASK) : status | DISABLED_MASK;
            this.statuses.put(id, newStatus);

            Counter counter = this.counters.get(id);
            // The counter reads 1 while the service is enabled and 0 while it is killed.
            counter.setOrdered(request.isEnable() ? 1 : 0);
        }
    }

    @Override
    public void onServiceListRequest(ServiceListRequest request) {
    }

    // Trade Service

    public void addTradeConnector(TradeConnector connector) {
        String name = connector.getName();
        long id = connector.getId();
        // Registered with the connector bit: enabled and connected until a session status says otherwise.
        long status = CONNECTOR_MASK;

        Counter counter = this.counterFactory.newCounter(TradeConnectorCounters.counter(name, "Enabled"));
        counter.setOrdered(1);

        this.statuses.put(id, status);
        this.counters.put(id, counter);
    }

    public void addAlgorithm(Algorithm algorithm) {
        String name = algorithm.getName();
        long id = algorithm.getId();
        long status = 0;

        Counter counter = this.counterFactory.newCounter(AlgorithmCounters.counter(name, "Enabled"));
        counter.setOrdered(1);

        this.statuses.put(id, status);
        this.counters.put(id, counter);
    }

    // Orders
    public void verify(Order order) {
        if (this.verify) {
            verifySource(order.getSourceId());
            verifyDestination(order.getDestinationId());
        }
    }

    private void verifyDestination(@Alphanumeric long id) {
        long status = this.statuses.get(id);
        // Values 0 and 1 (enabled algorithm, enabled connected connector) and the negative
        // MISSING_VALUE skip both checks; e.g. a disconnected connector is 3 and fails the second
        // check, while 7 reports disabled because that check comes first.
        if (status > CONNECTOR_MASK) {
            if ((status & DISABLED_MASK) != 0) throw ServiceStatusException.DESTINATION_SERVICE_IS_DISABLED;
            if ((status & DISCONNECTED_MASK) != 0) throw ServiceStatusException.DISCONNECTED;
        }
    }

    private void verifySource(@Alphanumeric long id) {
        long status = this.statuses.get(id);
        // Only the disabled bit matters for a source; unknown ids pass because MISSING_VALUE has
        // bit 2 clear.
        if ((status & DISABLED_MASK) != 0) throw ServiceStatusException.SOURCE_SERVICE_IS_DISABLED;
    }

    /**
     * Each rejection reason is one shared preallocated instance, so rejecting an order throws
     * without allocating a new exception.
     */
    private static final class ServiceStatusException extends RequestRejectException {

        public static final ServiceStatusException DESTINATION_SERVICE_IS_DISABLED =
            new ServiceStatusException("Destination service is disabled");

        public static final ServiceStatusException SOURCE_SERVICE_IS_DISABLED =
            new ServiceStatusException("Source service is disabled");

        public static final ServiceStatusException DISCONNECTED =
            new ServiceStatusException("Connector is disconnected");

        private ServiceStatusException(String error) {
            super(error);
        }
    }
}
