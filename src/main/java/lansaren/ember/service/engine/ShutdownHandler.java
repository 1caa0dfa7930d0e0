/*
 * Drives an ordered shutdown of the services held in a ServiceRepository as a state machine that
 * advances at most one step per doWork call. Instrument services are signalled to close and polled
 * until none is alive; then message buses, trade gateways, algorithms and trade connectors each
 * receive a ShutdownRequest, and the next group starts only after every member of the current
 * group has answered through onShutdownResponse. A ShutdownTable records which ids of the current
 * group have answered and is dropped when that group completes. isReady reports completion, and
 * close logs the stage, and the pending ids, where shutdown stopped short.
 */
package lansaren.ember.service.engine;

import lansaren.anvil.message.MutableShutdownRequest;
import lansaren.anvil.message.ShutdownResponse;
import lansaren.anvil.service.Service;
import lansaren.anvil.service.ShutdownRequestHandler;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.service.smd.InstrumentService;
import lansaren.gflog.AppendableEntry;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.gflog.Loggable;

import java.util.ArrayList;

public class ShutdownHandler implements AutoCloseable {
    protected static final Log LOG = LogFactory.getLog(ShutdownHandler.class);

    protected final ServiceRepository repository;

    /**
     * Shutdown starts from the instrument services and the state only moves forward.
     */
    private State state = State.INSTRUMENT_SERVICES_REQUESTING;
    /**
     * Non-null only between issuing a group's requests and seeing all of that group's responses.
     */
    private ShutdownTable shutdownTable;

    public ShutdownHandler(ServiceRepository repository) {
        this.repository = repository;
    }

    public void onShutdownResponse(ShutdownResponse response) {
        LOG.trace("Shutdown handler in state: %s received shutdown response from: %s")
            .with(state)
            .with(response.getServiceId());

        // Delegates to the current group's table; a response from an id outside the group leaves
        // it unchanged.
        shutdownTable.onShutdownResponse(response);
    }

    /**
     * True only once every trade connector has answered.
     */
    public boolean isReady() {
        return this.state == State.DONE;
    }

    /**
     * Every transition passes through here, so each one is traced in the log.
     */
    protected void updateState(State newState) {
        LOG.trace("Shutdown handler changed state %s -> %s")
            .with(this.state)
            .with(newState);

        this.state = newState;
    }

    /**
     * Main worker, which implements the order for system, internal services and trade services shutdown.
     * It also waits for all services to respond with ShutdownResponse.
     * <p>
     * The order is the following:
     * 1. Instrument services
     * 2. Message Buses
     * 3. Trade Gateways
     * 4. Algorithms
     * 5. Trade Connectors
     * <br>
     * At first this method sends the ShutdownRequest to a specific group of services and waits for their response,
     * then it repeats it for the next group and so on.
     * <p>
     *
     * @return the amount of iteration which have been applied by the method
     */
    protected int doWork() {
        // Each call makes at most one transition and returns 1 when it did, 0 when it is still
        // waiting or already DONE, so a caller can tell idle polls from progress.
        int workDone = 0;
        switch (state) {
            case INSTRUMENT_SERVICES_REQUESTING:
                // Instrument services get no ShutdownRequest; they are only signalled here and
                // then polled through isAlive.
                this.repository.getInstrumentServices().forEach(InstrumentService::signalToClose);

                updateState(State.INSTRUMENT_SERVICES_AWAITING);
                workDone++;
                break;
            case INSTRUMENT_SERVICES_AWAITING:
                ArrayList<InstrumentService> instrumentServices = this.repository.getInstrumentServices();
                boolean isAlive = false;
                for (int i = 0, size = instrumentServices.size(); i < size; i++) {
                    InstrumentService service = instrumentServices.get(i);

                    // The non-short-circuit OR queries every service on each poll; an empty list
                    // counts as none alive and moves straight on.
                    isAlive |= service.isAlive();
                }

                if (!isAlive) {
                    updateState(State.MESSAGE_BUSES_REQUESTING);
                    workDone++;
                }
                break;
            case MESSAGE_BUSES_REQUESTING:
                // The previous group's table must have been cleared before a new one is issued.
                assert shutdownTable == null;
                issueShutdownRequests(this.repository.getMessageBusServices());

                updateState(State.MESSAGE_BUSES_AWAITING);
                workDone++;
                break;
            case MESSAGE_BUSES_AWAITING:
                assert shutdownTable != null;
                // An empty group gives an empty table, which is ready at once, so that group
                // passes on the next call.
                if (this.shutdownTable.isReady()) {
                    // Clearing the table lets the next REQUESTING state pass its assertion and
                    // issue a fresh one.
                    shutdownTable = null;

                    updateState(State.TRADE_GATEWAYS_REQUESTING);
                    workDone++;
                }
                break;
            case TRADE_GATEWAYS_REQUESTING:
                assert shutdownTable == null;
                issueShutdownRequests(this.repository.getTradeGateways());

                updateState(State.TRADE_GATEWAYS_AWAITING);
                workDone++;
                break;
            case TRADE_GATEWAYS_AWAITING:
                assert shutdownTable != null;
                if (this.shutdownTable.isReady()) {
                    shutdownTable = null;

                    updateState(State.ALGORITHMS_REQUESTING);
                    workDone++;
                }
                break;
            case ALGORITHMS_REQUESTING:
                assert shutdownTable == null;
                issueShutdownRequests(this.repository.getAlgorithms());

                updateState(State.ALGORITHMS_AWAITING);
                workDone++;
                break;
            case ALGORITHMS_AWAITING:
                assert shutdownTable != null;
                if (this.shutdownTable.isReady()) {
                    shutdownTable = null;

                    updateState(State.TRADE_CONNECTORS_REQUESTING);
                    workDone++;
                }
                break;
            case TRADE_CONNECTORS_REQUESTING:
                assert shutdownTable == null;
                issueShutdownRequests(this.repository.getTradeConnectors());

                updateState(State.TRADE_CONNECTORS_AWAITING);
                workDone++;
                break;
            case TRADE_CONNECTORS_AWAITING:
                assert shutdownTable != null;
                if (this.shutdownTable.isReady()) {
                    shutdownTable = null;

                    updateState(State.DONE);
                    workDone++;
                }
                break;
            case DONE:
            default:
                break;
        }

        return workDone;
    }

    @Override
    public void close() {
        // In REQUESTING states no group is outstanding, so only the state is logged; in the
        // request groups' AWAITING states the table's appendTo lists the ids that are still
        // silent.
        switch (state) {
            case INSTRUMENT_SERVICES_REQUESTING:
            case MESSAGE_BUSES_REQUESTING:
            case TRADE_GATEWAYS_REQUESTING:
            case ALGORITHMS_REQUESTING:
            case TRADE_CONNECTORS_REQUESTING:
                LOG.warn("Shutdown handler didn't get all shutdown responses and finished in state: %s").with(state);
                break;
            case INSTRUMENT_SERVICES_AWAITING:
                LOG.warn("Shutdown handler didn't get shutdown responses from system services");
                break;
            case MESSAGE_BUSES_AWAITING:
                LOG.warn("Shutdown handler didn't get shutdown responses from message buses: %s.").with(this.shutdownTable);
                break;
            case TRADE_GATEWAYS_AWAITING:
                LOG.warn("Shutdown handler didn't get shutdown responses from trade gateways: %s.").with(this.shutdownTable);
                break;
            case ALGORITHMS_AWAITING:
                LOG.warn("Shutdown handler didn't get shutdown responses from algorithms: %s.").with(this.shutdownTable);
                break;
            case TRADE_CONNECTORS_AWAITING:
                LOG.warn("Shutdown handler didn't get shutdown responses from trade connectors: %s.").with(this.shutdownTable);
                break;
            case DONE:
            default:
                break;
        }
    }

    /**
     * The table is built before any request is sent, so a response delivered during
     * onShutdownRequest already finds its entry.
     */
    private <T extends Service & ShutdownRequestHandler> void issueShutdownRequests(ArrayList<T> services) {
        assert shutdownTable == null : "still awaiting shutdown responses";

        int size = services.size();
        ShutdownEntry[] entries = new ShutdownEntry[size];
        for (int i = 0; i < size; i++) {
            entries[i] = new ShutdownEntry(services.get(i).getId());
        }

        this.shutdownTable = new ShutdownTable(entries);

        for (int i = 0; i < size; i++) {
            T service = services.get(i);
            // A new request object per service, carrying that service's own id.
            MutableShutdownRequest request = new MutableShutdownRequest();
            request.setServiceId(service.getId());

            service.onShutdownRequest(request);
        }
    }

    private enum State {
        INSTRUMENT_SERVICES_REQUESTING,
        INSTRUMENT_SERVICES_AWAITING,
        MESSAGE_BUSES_REQUESTING,
        MESSAGE_BUSES_AWAITING,
        TRADE_GATEWAYS_REQUESTING,
        TRADE_GATEWAYS_AWAITING,
        ALGORITHMS_REQUESTING,
        ALGORITHMS_AWAITING,
        TRADE_CONNECTORS_REQUESTING,
        TRADE_CONNECTORS_AWAITING,
        DONE
    }

    private static class ShutdownTable implements Loggable {
        private final ShutdownEntry[] entries;

        public ShutdownTable(ShutdownEntry[] entries) {
            this.entries = entries;
        }

        /**
         * True only when every entry has answered, and true for an empty table.
         */
        public boolean isReady() {
            boolean ready = true;
            for (final ShutdownEntry entry : this.entries) {
                ready &= entry.responseReceived;
            }

            return ready;
        }

        /**
         * Marks every entry with the matching id, so a repeated response is harmless and duplicate
         * ids in one group are all satisfied together.
         */
        public void onShutdownResponse(ShutdownResponse response) {
            long serviceId = response.getServiceId();
            for (final ShutdownEntry entry : this.entries) {
                if (entry.serviceId == serviceId) {
                    entry.responseReceived = true;
                }
            }
        }

        @Override
        public void appendTo(AppendableEntry logEntry) {
            boolean separate = false;
            for (ShutdownEntry shutdownEntry : entries) {
                if (!shutdownEntry.responseReceived) {
                    if (separate) logEntry.append(", ");
                    else separate = true;

                    logEntry.appendAlphanumeric(shutdownEntry.serviceId);
                }
            }
        }
    }

    /**
     * One service awaiting a reply in the current group; responseReceived only ever goes from
     * false to true.
     */
    private static class ShutdownEntry {
        @Alphanumeric
        private final long serviceId;
        private boolean responseReceived;

        public ShutdownEntry(long serviceId) {
            this.serviceId = serviceId;
        }
    }
}
