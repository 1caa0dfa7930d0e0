/*
 * Routes orders and events between the node's components by service id and keeps the listener
 * lists the node dispatches to. Each add method files a component into a fixed set of lists and
 * id-keyed maps according to its kind; algorithms and trade connectors also get an entry in the
 * service list response. The request, event and backward-event maps each reject a second handler
 * for the same id, while the plain lists accept duplicates. Lookups by id resolve order
 * destinations, event targets and DMA status, and the getters hand back the internal lists
 * themselves.
 */
package lansaren.ember.service.engine;

import lansaren.anvil.service.NodeEventHandler;
import lansaren.anvil.service.Service;
import lansaren.anvil.util.Disposable;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.service.MutableServiceInfo;
import lansaren.ember.message.service.MutableServiceListResponse;
import lansaren.ember.message.service.ServiceType;
import lansaren.ember.service.BinaryMessageHandler;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.ember.service.KillSwitchHandler;
import lansaren.ember.service.NullOrderEventHandler;
import lansaren.ember.service.NullOrderRequestHandler;
import lansaren.ember.service.OrderEventHandler;
import lansaren.ember.service.OrderRequestHandler;
import lansaren.ember.service.PositionEventHandler;
import lansaren.ember.service.RiskEventHandler;
import lansaren.ember.service.SessionEventHandler;
import lansaren.ember.service.algorithm.Algorithm;
import lansaren.ember.service.algorithm.impl.AlgorithmProxy;
import lansaren.ember.service.bus.MessageBusService;
import lansaren.ember.service.connector.TradeConnector;
import lansaren.ember.service.connector.TradeConnectorProxy;
import lansaren.ember.service.dropcopy.DropCopy;
import lansaren.ember.service.gateway.echo.EchoGateway;
import lansaren.ember.service.gateway.marketdata.MarketDataGateway;
import lansaren.ember.service.gateway.trade.TradeGateway;
import lansaren.ember.service.smd.InstrumentService;
import lansaren.ember.service.valid.InvalidOrderException;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.util.collections.generated.LongToObjectHashMap;
import lansaren.util.collections.generated.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class ServiceRepository implements ServiceRegister {

    private static final Log LOG = LogFactory.getLog(ServiceRepository.class);

    /**
     * Maps a destination id to its order request handler: algorithms, trade connectors and
     * configured null destinations. Ids are alphanumeric-encoded longs.
     */
    protected final LongToObjectHashMap<OrderRequestHandler> requestServiceMap = new LongToObjectHashMap<>();
    /**
     * Maps an id to its forward order event handler: algorithms, trade gateways, and gateways
     * registered again under each client id.
     */
    protected final LongToObjectHashMap<OrderEventHandler> eventServiceMap = new LongToObjectHashMap<>();
    /**
     * Maps an id to its backward order event handler; only algorithms and trade connectors fill
     * it.
     */
    protected final LongToObjectHashMap<OrderEventHandler> eventBackwardServiceMap = new LongToObjectHashMap<>();
    /**
     * Algorithms and connectors whose proxy reports DMA; isDMA scans it linearly.
     */
    protected final ArrayList<Service> dmaDestinations = new ArrayList<>();

    protected final ArrayList<Disposable> disposableServices = new ArrayList<>();
    protected final ArrayList<NodeEventHandler> nodeEventListeners = new ArrayList<>();
    protected final ArrayList<InstrumentUpdateHandler> instrumentUpdateListeners = new ArrayList<>();
    protected final ArrayList<SessionEventHandler> sessionEventListeners = new ArrayList<>();
    protected final ArrayList<OrderEventHandler> orderEventListeners = new ArrayList<>();
    protected final ArrayList<BinaryMessageHandler> binaryMessageListeners = new ArrayList<>();
    protected final ArrayList<RiskEventHandler> riskEventListeners = new ArrayList<>();
    protected final ArrayList<PositionEventHandler> positionEventListeners = new ArrayList<>();
    protected final ArrayList<KillSwitchHandler> killSwitchHandler = new ArrayList<>();

    protected final ArrayList<Algorithm> algorithms = new ArrayList<>();
    protected final ArrayList<TradeConnector> tradeConnectors = new ArrayList<>();
    protected final ArrayList<TradeGateway> tradeGateways = new ArrayList<>();
    protected final ArrayList<InstrumentService> instrumentServices = new ArrayList<>();
    protected final ArrayList<MessageBusService> messageBusServices = new ArrayList<>();
    /**
     * Holds one service info per registered algorithm and connector, in registration order; the
     * list inside is created in the constructor.
     */
    private final MutableServiceListResponse serviceListResponse = new MutableServiceListResponse();

    public ServiceRepository(List<String> nullDestinations) {
        if (nullDestinations != null) {
            for (String nullDestination : nullDestinations) {
                // Each null destination name is encoded and routed to the null request handler, so
                // a later algorithm or connector with the same id fails in addOrderRequestService
                // with IllegalArgumentException.
                requestServiceMap.put(AlphanumericCodec.encode(nullDestination), NullOrderRequestHandler.INSTANCE);
            }
        }
        // Must be an ObjectArrayList: addServiceInfo casts getServices() to that type before
        // appending.
        serviceListResponse.setServices(new ObjectArrayList<>(16));
    }


    /**
     * The intersection bound lets one object be both disposed and told of node events without a
     * cast.
     */
    public <T extends Disposable & NodeEventHandler> void addService(T service) {
        disposableServices.add(service);
        nodeEventListeners.add(service);
    }

    /**
     * A message bus service lands in eight lists, receiving order, session, position, risk and
     * kill-switch events as well as node events.
     */
    public void addMessageBusService(MessageBusService service) {
        disposableServices.add(service);
        nodeEventListeners.add(service);
        orderEventListeners.add(service);
        sessionEventListeners.add(service);
        positionEventListeners.add(service);
        riskEventListeners.add(service);
        killSwitchHandler.add(service);
        messageBusServices.add(service);
    }

    public void addDropCopy(DropCopy dropCopy) {
        disposableServices.add(dropCopy);
        nodeEventListeners.add(dropCopy);
        orderEventListeners.add(dropCopy);
    }

    public void addInstrumentUpdaterService(InstrumentService service) {
        nodeEventListeners.add(service);
        disposableServices.add(service);
        instrumentServices.add(service);
    }

    @Override
    public void addAlgorithm(Algorithm algorithm) {
        // Maps are filled before any list: a duplicate request id throws before anything is
        // stored, but a duplicate event or backward id throws after the earlier map entries were
        // already added.
        long id = algorithm.getId();
        String name = algorithm.getName();
        addOrderRequestService(id, name, algorithm);
        addOrderEventService(id, name, algorithm);
        addOrderEventBackwardService(id, name, algorithm);
        instrumentUpdateListeners.add(algorithm);
        sessionEventListeners.add(algorithm);
        nodeEventListeners.add(algorithm);
        disposableServices.add(algorithm);
        killSwitchHandler.add(algorithm);
        algorithms.add(algorithm);
        // Only AlgorithmProxy instances can be DMA or system algorithms; any other algorithm
        // counts as neither.
        boolean isDMA = algorithm instanceof AlgorithmProxy && ((AlgorithmProxy) algorithm).isDMA();
        boolean isSystemAlgo = algorithm instanceof AlgorithmProxy && ((AlgorithmProxy) algorithm).isSystemAlgo();
        if (isDMA) {
            dmaDestinations.add(algorithm);
            LOG.trace("Registered DMA algorithm: %s").withAlphanumeric(id);
        }

        addServiceInfo(algorithm, isDMA, isSystemAlgo);
    }

    @Override
    public void addPositionEventHandler(@Nonnull PositionEventHandler handler) {
        positionEventListeners.add(handler);
    }

    @Override
    public void addTradeConnector(TradeConnector connector) {
        long id = connector.getId();
        String name = connector.getName();
        // Unlike an algorithm, a connector takes no forward order events, session events or
        // kill-switch calls; it sits only in the request and backward maps.
        addOrderRequestService(id, name, connector);
        addOrderEventBackwardService(id, name, connector);
        instrumentUpdateListeners.add(connector);
        nodeEventListeners.add(connector);
        disposableServices.add(connector);
        tradeConnectors.add(connector);
        // Only a TradeConnectorProxy reporting DMA joins dmaDestinations.
        boolean isDMA = connector instanceof TradeConnectorProxy && ((TradeConnectorProxy) connector).isDMA();
        if (isDMA) {
            dmaDestinations.add(connector);
        } else {
            LOG.trace("Registered non-DMA connector: %s").withAlphanumeric(id);
        }

        addServiceInfo(connector, isDMA);
    }

    public void addTradeGateway(TradeGateway gateway) {
        // The gateway is keyed by its own id for forward events; addTradeGatewayClient can add it
        // again under client ids.
        addOrderEventService(gateway.getId(), gateway.getName(), gateway);
        sessionEventListeners.add(gateway);
        nodeEventListeners.add(gateway);
        disposableServices.add(gateway);
        positionEventListeners.add(gateway);
        tradeGateways.add(gateway);
    }

    public void addMarketDataGateway(MarketDataGateway gateway) {
        instrumentUpdateListeners.add(gateway);
        nodeEventListeners.add(gateway);
        disposableServices.add(gateway);
    }

    public void addEchoGateway(EchoGateway gateway) {
        nodeEventListeners.add(gateway);
        disposableServices.add(gateway);
    }

    public void addTradeGatewayClient(long clientId, TradeGateway gateway) {
    /*
    Design issue - can we have different client gateways for different tenants?
    Each tenant gateway should have unique client id (worker id)
     */
        assert (clientId != Long.MIN_VALUE);
        // A client id already taken by any forward event handler, including an algorithm's id,
        // throws IllegalArgumentException; the assert above only runs when assertions are enabled.
        addOrderEventService(clientId, gateway.getName(), gateway);
    }

    public void addSessionEventListener(SessionEventHandler listener) {
        sessionEventListeners.add(listener);
    }

    private void addOrderRequestService(long id, String name, OrderRequestHandler handler) {
        // Get uses a null default, so any non-null entry, including a null-destination handler,
        // counts as taken.
        OrderRequestHandler service = requestServiceMap.get(id, null);
        if (service != null) {
            throw new IllegalArgumentException("Repository already has order request handler with id \"" + id + "\" (" + name + ')');
        }

        requestServiceMap.put(id, handler);
    }

    private void addOrderEventService(long id, String name, OrderEventHandler handler) {
        OrderEventHandler service = eventServiceMap.get(id, null);
        if (service != null) {
            throw new IllegalArgumentException("Repository already has order event handler with id \"" + id + "\" (" + name + ')');
        }
        eventServiceMap.put(id, handler);
    }

    private void addOrderEventBackwardService(long id, String name, OrderEventHandler handler) {
        OrderEventHandler service = eventBackwardServiceMap.get(id, null);
        if (service != null) {
            throw new IllegalArgumentException("Repository already has order event backward handler with id \"" + id + "\" (" + name + ')');
        }
        eventBackwardServiceMap.put(id, handler);
    }

    /**
     * Getters return the live internal lists, so changes made through them change the repository's
     * own state.
     */
    public ArrayList<Disposable> getDisposableServices() {
        return disposableServices;
    }

    public ArrayList<NodeEventHandler> getNodeEventListeners() {
        return nodeEventListeners;
    }

    public ArrayList<InstrumentUpdateHandler> getInstrumentUpdateListeners() {
        return instrumentUpdateListeners;
    }

    public ArrayList<OrderEventHandler> getOrderEventListeners() {
        return orderEventListeners;
    }

    public ArrayList<SessionEventHandler> getSessionEventListeners() {
        return sessionEventListeners;
    }

    public ArrayList<BinaryMessageHandler> getBinaryMessageListeners() {
        return binaryMessageListeners;
    }

    public ArrayList<RiskEventHandler> getRiskEventListeners() {
        return riskEventListeners;
    }

    public ArrayList<PositionEventHandler> getPositionEventListeners() {
        return positionEventListeners;
    }

    public ArrayList<Algorithm> getAlgorithms() {
        return algorithms;
    }

    public ArrayList<TradeConnector> getTradeConnectors() {
        return tradeConnectors;
    }

    public ArrayList<TradeGateway> getTradeGateways() {
        return tradeGateways;
    }

    public ArrayList<InstrumentService> getInstrumentServices() {
        return instrumentServices;
    }

    public ArrayList<MessageBusService> getMessageBusServices() {
        return messageBusServices;
    }

    public BinaryMessageHandler getBinaryMessageHandlerByName(long serviceId) {
        // Looks up the forward event map by id, despite the method name, and yields null unless
        // that handler also implements BinaryMessageHandler.
        OrderEventHandler handler = getOrderEventService(serviceId);
        return handler instanceof BinaryMessageHandler ? (BinaryMessageHandler) handler : null;
    }

    public ArrayList<KillSwitchHandler> getKillSwitchHandler() {
        return killSwitchHandler;
    }

    @Override
    public void addBinaryMessageHandler(@Nonnull BinaryMessageHandler handler) {
        binaryMessageListeners.add(handler);
    }

    @Override
    public void addInstrumentMetadataListener(@Nonnull InstrumentUpdateHandler handler) {
        instrumentUpdateListeners.add(handler);
        // Only listeners that are also Disposable join the disposable list; they are not added as
        // node event listeners.
        if (handler instanceof Disposable) {
            disposableServices.add((Disposable) handler);
        }
    }

    @Override
    public void addNodeEventListener(@Nonnull NodeEventHandler handler) {
        nodeEventListeners.add(handler);
    }

    public OrderRequestHandler getOrderRequestService(@Alphanumeric long serviceId) {
        // An unset destination and an unknown one throw different shared InvalidOrderException
        // instances, so callers can tell them apart.
        if (serviceId == Long.MIN_VALUE) {
            throw InvalidOrderException.NO_DESTINATION;
        }

        OrderRequestHandler service = requestServiceMap.get(serviceId, null);
        if (service == null) {
            throw InvalidOrderException.UNKNOWN_DESTINATION;
        }
        return service;
    }

    public OrderEventHandler getOrderEventService(long serviceId) {
        // Never returns null: an unset or unknown id yields the null order event handler.
        if (serviceId == Long.MIN_VALUE) {
            return NullOrderEventHandler.INSTANCE;
        } else {
            return eventServiceMap.get(serviceId, NullOrderEventHandler.INSTANCE);
        }
    }

    public OrderEventHandler getOrderEventBackwardService(long serviceId) {
        // Unlike the forward lookup, an unknown id returns null, so callers must check.
        return eventBackwardServiceMap.get(serviceId, null);
    }

    /**
     * Linear scan over dmaDestinations; a null destination or a non-proxy service is never listed
     * there, so its id returns false.
     */
    public boolean isDMA(@Alphanumeric long destinationId) {
        int cnt = dmaDestinations.size();
        for (int i = 0; i < cnt; i++) {
            if (dmaDestinations.get(i).getId() == destinationId) {
                return true;
            }
        }
        return false;
    }

    private void addServiceInfo(Algorithm algorithm, boolean isDMA, boolean isSystemAlgo) {
        // Creates a new info object per call; the list grows with every algorithm and is never
        // cleared here.
        MutableServiceInfo si = new MutableServiceInfo();
        si.setId(algorithm.getId());
        si.setDMA(isDMA);
        si.setServiceType(ServiceType.ALGORITHM);
        si.setSystem(isSystemAlgo);
        ((ObjectArrayList) serviceListResponse.getServices()).add(si);
    }

    private void addServiceInfo(TradeConnector connector, boolean isDMA) {
        MutableServiceInfo si = new MutableServiceInfo();
        si.setId(connector.getId());
        si.setDMA(isDMA);
        si.setServiceType(ServiceType.TRADE_CONNECTOR);
        // Connectors are always reported as non-system.
        si.setSystem(false);
        ((ObjectArrayList) serviceListResponse.getServices()).add(si);
    }

    public MutableServiceListResponse getServiceListResponse() {
        return serviceListResponse;
    }

    @Override
    public void addCustomService(@Nonnull Service service) {
        // A custom service is only disposed; it receives no node events unless also added through
        // addNodeEventListener.
        disposableServices.add(service);
    }
}
