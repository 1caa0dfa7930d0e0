/*
 * Runs one topic consumer on a WorkerRunner that feeds live prices into the base class. Settings
 * supply the topic, the exchanges and the choice of order-book processor. The constructor only
 * builds the objects, so no data flows until open(). close() stops the runner.
 */
package lansaren.ember.service.price;

import lansaren.anvil.util.LoggingExceptionHandler;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.concurrent.WorkerRunner;
import lansaren.anvil.util.concurrent.strategy.IdleStrategy;
import lansaren.anvil.util.delay.Delay;
import lansaren.ember.service.InstrumentSnapshot;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;

import java.util.List;
import java.util.concurrent.ThreadFactory;

public final class TimebaseTopicPricingService extends AbstractLivePricingService {

    private final WorkerRunner  runner;


    public TimebaseTopicPricingService(
            PricingServiceSettings settings,
            DXTickDB timebase,
            InstrumentSnapshot instrumentSnapshot,
            EpochClock epochClock,
            Delay reconnectDelay,
            IdleStrategy idleStrategy,
            ThreadFactory threadFactory)
    {
        super(instrumentSnapshot, settings.getMainCurrency());

        String topic = getTopic(settings);
        int exchanges = settings.getExchanges();
        boolean useFullOrderBookProcessor = settings.isUseFullOrderBookProcessor();

        MarketDataProcessor processor = createMarketDataProcessor(exchanges, useFullOrderBookProcessor);
        TimebaseTopicPriceConsumer consumer = new TimebaseTopicPriceConsumer(timebase, topic,  processor, epochClock, reconnectDelay);

        this.runner = new WorkerRunner(
                threadFactory,
                consumer,
                idleStrategy,
                LoggingExceptionHandler.DEFAULT
        );
    }

    @Override
    public void open() {
        runner.open();
    }

    public void close() {
        runner.close();
    }


    private String getTopic(PricingServiceSettings settings) {
        List<String> topics = settings.getLiveSubscription().getTopics();
        // An empty list or one with several topics fails construction with
        // IllegalArgumentException. Only a single-topic list gets through.
        if (topics.size() != 1) {
            throw new IllegalArgumentException("Pricing service supports only one topic");
        }

        return topics.get(0);
    }

}
