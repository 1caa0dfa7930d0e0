/*
 * Lets callers hand instrument updates to a MarketDataGateway without calling it directly. Each
 * update method publishes the update with its type's encoder into the ring buffer. A
 * QueuedServiceProxy drains that same queue on a thread from the given factory, where
 * MarketDataGatewayWorker and its invoker decode the messages and call the real target. The proxy
 * reuses the target's id and name.
 */
package lansaren.ember.service.gateway.marketdata;

import lansaren.anvil.service.ReliableServiceProxy;
import lansaren.anvil.service.proxy.queued.QueuedServiceProxy;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;
import lansaren.anvil.util.concurrent.strategy.IdleStrategy;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.BondUpdateEncoder;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CfdUpdateEncoder;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CurrencyUpdateEncoder;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdateEncoder;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EquityUpdateEncoder;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.EtfUpdateEncoder;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.FutureUpdateEncoder;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.IndexUpdateEncoder;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.OptionUpdateEncoder;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.message.smd.SyntheticUpdateEncoder;
import lansaren.ember.util.ErrorThrottlerManager;

import java.util.concurrent.ThreadFactory;

public class MarketDataGatewayProxy extends ReliableServiceProxy implements MarketDataGateway {

    /**
     * The target is only reached through the worker; none of the on* methods here call it
     * directly.
     */
    public MarketDataGatewayProxy(
            MarketDataGateway         target, 
            RingBuffer                queue, 
            ThreadFactory             threadFactory,
            IdleStrategy              idleStrategy, 
            CounterFactory            counterFactory,
            ErrorThrottlerManager     errorThrottlerManager) {

        // The queue is handed to both QueuedServiceProxy and the worker, so what publish writes is
        // what the worker reads.
        super(
                target.getId(),
                target.getName(),
                new QueuedServiceProxy(
                        queue,
                        new MarketDataGatewayWorker(target, queue, errorThrottlerManager),
                        threadFactory, idleStrategy,
                        counterFactory.newCounter("ProxyFailedOffers")
                )
        );
    }

    @Override
    public void onBondUpdate(BondUpdate update) {
        // Each on* method follows this shape: the update and the singleton encoder for its type go
        // to publish, and the matching decoder case in MarketDataGatewayInvoker restores it.
        publish(update, BondUpdateEncoder.INSTANCE);
    }

    @Override
    public void onCfdUpdate(CfdUpdate update) {
        publish(update, CfdUpdateEncoder.INSTANCE);
    }

    @Override
    public void onCurrencyUpdate(CurrencyUpdate update) {
        publish(update, CurrencyUpdateEncoder.INSTANCE);
    }

    @Override
    public void onCustomInstrumentUpdate(CustomInstrumentUpdate update) {
        publish(update, CustomInstrumentUpdateEncoder.INSTANCE);
    }

    @Override
    public void onEquityUpdate(EquityUpdate update) {
        publish(update, EquityUpdateEncoder.INSTANCE);
    }

    @Override
    public void onEtfUpdate(EtfUpdate update) {
        publish(update, EtfUpdateEncoder.INSTANCE);
    }

    @Override
    public void onFutureUpdate(FutureUpdate update) {
        publish(update, FutureUpdateEncoder.INSTANCE);
    }

    @Override
    public void onIndexUpdate(IndexUpdate update) {
        publish(update, IndexUpdateEncoder.INSTANCE);
    }

    @Override
    public void onOptionUpdate(OptionUpdate update) {
        publish(update, OptionUpdateEncoder.INSTANCE);
    }

    @Override
    public void onSyntheticUpdate(SyntheticUpdate update) {
        publish(update, SyntheticUpdateEncoder.INSTANCE);
    }

    @Override
    public String toString() {
        // name is the target's name passed to the base constructor.
        return "MarketDataGatewayProxy for " + name;
    }

}
