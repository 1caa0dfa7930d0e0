/*
 * Base for the engine service, wiring instrument metadata, pricing and order handling together.
 * The constructor builds the security-metadata service and the service repository. It registers
 * the pricing service, if it also handles instrument updates, and then the metadata service as
 * instrument listeners. open() replays the instrument snapshot into those same two components.
 * Order requests and events are forwarded unchanged to whatever processor the subclass returns,
 * except status requests, which only the leader handles. Instrument updates are fanned out to the
 * repository's listeners only outside bootstrap, and doLast drives the shared timer from the clock
 * on each work cycle.
 */
package lansaren.ember.service.engine;

import lansaren.anvil.service.ClusterAwareService;
import lansaren.anvil.service.ServiceWorkerAware;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.timer.ExclusiveTimer;
import lansaren.calendar.providers.TradingCalendarProvider;
import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderListRequest;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderPendingCancelEvent;
import lansaren.ember.message.trade.OrderPendingNewEvent;
import lansaren.ember.message.trade.OrderPendingReplaceEvent;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderReplaceEvent;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.message.trade.oms.OrderDiscardRequest;
import lansaren.ember.service.Ember;
import lansaren.ember.service.InstrumentSnapshot;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.ember.service.OrderMessageHandlerEx;
import lansaren.ember.service.price.api.PricingService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

abstract class EmberCoals extends ClusterAwareService implements Ember, ServiceWorkerAware {

    protected final EpochClock clock;
    /**
     * Shared timer that subclasses schedule on; it is only run from doLast, so scheduled tasks
     * fire on the service's work cycle.
     */
    protected final ExclusiveTimer timer = new ExclusiveTimer(64);
    protected final ServiceRepository repository;
    /**
     * Metadata service built here, not injected; it is registered as an instrument listener in the
     * constructor and loaded from the snapshot in open().
     */
    protected final EngineSecurityMetadataService smd;
    protected final PricingService pricingService;
    protected final TradingCalendarProvider tradingCalendarProvider;
    protected final InstrumentSnapshot instrumentSnapshot;

    /**
     * The instrument info factory, pricing service, trading calendar provider and null-destination
     * list may be null. The clock, name and snapshot must not be. The snapshot's size is passed to
     * the metadata service when it is created.
     */
    EmberCoals(
            long id,
            @Nonnull String name,
            @Nonnull EpochClock clock,
            @Nonnull InstrumentSnapshot instrumentSnapshot,
            @Nullable ExtendedInstrumentInfoFactory<? extends EngineInstrumentInfo> instrumentInfoFactory,
            @Nullable PricingService pricingService,
            @Nullable TradingCalendarProvider tradingCalendarProvider,
            @Nullable List<String> nullDestinations) {

        super(id, name);

        this.smd = new EngineSecurityMetadataService(instrumentInfoFactory, pricingService, instrumentSnapshot.size());
        this.clock = clock;
        this.instrumentSnapshot = instrumentSnapshot;
        this.pricingService = pricingService;
        this.tradingCalendarProvider = tradingCalendarProvider;
        // The null-destination list goes straight to the repository; a null list is passed through
        // as is.
        this.repository = new ServiceRepository(nullDestinations);
        
        // Registration order matters: the pricing service is added before the metadata service, so
        // it is listed first. instanceof is false for null, so a missing pricing service is simply
        // skipped.
        if (pricingService instanceof InstrumentUpdateHandler) {
            repository.addInstrumentMetadataListener((InstrumentUpdateHandler) pricingService);
        }

        repository.addInstrumentMetadataListener(smd);
    }

    @Override
    public void open() {
        // Base-class opening runs first. Then the snapshot is replayed into the pricing service,
        // and only after that is the metadata service opened from the same snapshot.
        super.open();
        
        if (pricingService instanceof InstrumentUpdateHandler) {
            instrumentSnapshot.forEach((InstrumentUpdateHandler) pricingService);
        }
        
        smd.open(instrumentSnapshot);
    }

    /**
     * Called afresh on every delegated message rather than cached, so the subclass must return a
     * non-null processor by the time the first order message arrives.
     */
    protected abstract OrderMessageHandlerEx getOrderProcessor();

    @Override
    public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
        getOrderProcessor().onOrderPendingNewEvent(event);
    }

    @Override
    public void onOrderNewEvent(OrderNewEvent event) {
        getOrderProcessor().onOrderNewEvent(event);
    }

    @Override
    public void onOrderRejectEvent(OrderRejectEvent event) {
        getOrderProcessor().onOrderRejectEvent(event);
    }

    @Override
    public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
        getOrderProcessor().onOrderPendingCancelEvent(event);
    }

    @Override
    public void onNewOrderRequest(OrderNewRequest request) {
        getOrderProcessor().onNewOrderRequest(request);
    }
    
    @Override
    public void onCancelOrderRequest(OrderCancelRequest request) {
        getOrderProcessor().onCancelOrderRequest(request);
    }

    @Override
    public void onOrderCancelEvent(OrderCancelEvent event) {
        getOrderProcessor().onOrderCancelEvent(event);
    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
        getOrderProcessor().onOrderCancelRejectEvent(event);
    }

    @Override
    public void onReplaceOrderRequest(OrderReplaceRequest request) {
        getOrderProcessor().onReplaceOrderRequest(request);
    }

    @Override
    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
        getOrderProcessor().onOrderPendingReplaceEvent(event);
    }

    @Override
    public void onOrderStatusRequest(OrderStatusRequest request) {
        // When isLeader() is false the status request is dropped with no reply, so only the leader
        // answers status queries.
        if (isLeader()) {
            getOrderProcessor().onOrderStatusRequest(request);
        }
    }

    
    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) {
        getOrderProcessor().onOrderReplaceEvent(event);
    }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
        getOrderProcessor().onOrderReplaceRejectEvent(event);
    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        getOrderProcessor().onOrderTradeReportEvent(event);
    }

    @Override
    public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
        getOrderProcessor().onOrderTradeCancelEvent(event);
    }

    @Override
    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
        getOrderProcessor().onOrderTradeCorrectEvent(event);
    }

    @Override
    public void onOrderStatusEvent(OrderStatusEvent event) {
        getOrderProcessor().onOrderStatusEvent(event);
    }

    @Override
    public void onOrderRestateEvent(OrderRestateEvent event) {
        getOrderProcessor().onOrderRestateEvent(event);
    }

    @Override
    public void onDiscardOrderRequest(OrderDiscardRequest request) {
        getOrderProcessor().onDiscardOrderRequest(request);
    }

    @Override
    public void onOrderListRequest(OrderListRequest request) {
        getOrderProcessor().onOrderListRequest(request);
    }

    @Override
    public void onBondUpdate(BondUpdate update) {
        // During bootstrap, instrument updates are ignored entirely. Outside it, each listener
        // from the repository is called in list order, which with the constructor's wiring puts
        // the pricing service before the metadata service.
        if (!inBootstrap()) {
            ArrayList<InstrumentUpdateHandler> services = repository.getInstrumentUpdateListeners();
            for (int i = 0; i < services.size(); i++) {
                InstrumentUpdateHandler service = services.get(i);
                service.onBondUpdate(update);
            }
        }
    }

    /**
     * Same bootstrap guard and listener fan-out as onBondUpdate; every instrument update method
     * below follows this pattern.
     */
    public void onCfdUpdate(CfdUpdate update) {
        if (!inBootstrap()) {
            ArrayList<InstrumentUpdateHandler> services = repository.getInstrumentUpdateListeners();
            for (int i = 0; i < services.size(); i++) {
                InstrumentUpdateHandler service = services.get(i);
                service.onCfdUpdate(update);
            }
        }
    }

    @Override
    public void onCurrencyUpdate(CurrencyUpdate update) {
        if (!inBootstrap()) {
            ArrayList<InstrumentUpdateHandler> services = repository.getInstrumentUpdateListeners();
            for (int i = 0; i < services.size(); i++) {
                InstrumentUpdateHandler service = services.get(i);
                service.onCurrencyUpdate(update);
            }
        }
    }

    @Override
    public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) {
        if (!inBootstrap()) {
            ArrayList<InstrumentUpdateHandler> services = repository.getInstrumentUpdateListeners();
            for (int i = 0; i < services.size(); i++) {
                InstrumentUpdateHandler service = services.get(i);
                service.onCustomInstrumentUpdate(update);
            }
        }
    }
    
    @Override
    public void onEquityUpdate(EquityUpdate update) {
        if (!inBootstrap()) {
            ArrayList<InstrumentUpdateHandler> services = repository.getInstrumentUpdateListeners();
            for (int i = 0; i < services.size(); i++) {
                InstrumentUpdateHandler service = services.get(i);
                service.onEquityUpdate(update);
            }
        }
    }
    
    @Override
    public void onEtfUpdate(EtfUpdate update) {
        if (!inBootstrap()) {
            ArrayList<InstrumentUpdateHandler> services = repository.getInstrumentUpdateListeners();
            for (int i = 0; i < services.size(); i++) {
                InstrumentUpdateHandler service = services.get(i);
                service.onEtfUpdate(update);
            }
        }
    }
    
    @Override
    public void onFutureUpdate(FutureUpdate update) {
        if (!inBootstrap()) {
            ArrayList<InstrumentUpdateHandler> services = repository.getInstrumentUpdateListeners();
            for (int i = 0; i < services.size(); i++) {
                InstrumentUpdateHandler service = services.get(i);
                service.onFutureUpdate(update);
            }
        }
    }
    
    @Override
    public void onIndexUpdate(IndexUpdate update) {
        if (!inBootstrap()) {
            ArrayList<InstrumentUpdateHandler> services = repository.getInstrumentUpdateListeners();
            for (int i = 0; i < services.size(); i++) {
                InstrumentUpdateHandler service = services.get(i);
                service.onIndexUpdate(update);
            }
        }
    }
    
    @Override
    public void onOptionUpdate(OptionUpdate update) {
        if (!inBootstrap()) {
            ArrayList<InstrumentUpdateHandler> services = repository.getInstrumentUpdateListeners();
            for (int i = 0; i < services.size(); i++) {
                InstrumentUpdateHandler service = services.get(i);
                service.onOptionUpdate(update);
            }
        }
    }
    
    @Override
    public void onSyntheticUpdate(SyntheticUpdate update) {
        if (!inBootstrap()) {
            ArrayList<InstrumentUpdateHandler> services = repository.getInstrumentUpdateListeners();
            for (int i = 0; i < services.size(); i++) {
                InstrumentUpdateHandler service = services.get(i);
                service.onSyntheticUpdate(update);
            }
        }
    }

    /**
     * Ignores workDone. It runs the timer at the current clock time with the fixed argument 32 and
     * returns the timer's result as this cycle's work count.
     */
    @Override
    public int doLast(int workDone) {
        return timer.execute(currentTime(), 32);
    }

    /**
     * Single read point for the clock, so timer execution and subclasses use the same time source.
     */
    protected long currentTime() {
        return clock.time();
    }
    
    /**
     * Hands the repository, with its listeners and null destinations, to the registrator.
     */
    public void register(ServiceRegistrator registrator) {
        registrator.register(repository);
    }


}
