/*
 * Stands in front of a DropCopy and moves each order event onto a ring buffer, where a
 * DropCopyWorker decodes it and calls the real service on a thread made by the given factory.
 * Every handler runs the same steps in order: test the filter on the incoming event, apply the
 * transformer when one was given, then publish with the encoder for that event kind. The publish
 * override forwards to the superclass only while isLeader is true, so on a non-leader the event is
 * filtered and transformed but never enqueued.
 */
package lansaren.ember.service.dropcopy;

import lansaren.anvil.service.ReliableServiceProxy;
import lansaren.anvil.service.proxy.queued.QueuedServiceProxy;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;
import lansaren.anvil.util.concurrent.strategy.IdleStrategy;
import lansaren.anvil.util.counter.CounterFactory;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelEventEncoder;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRejectEventEncoder;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderNewEventEncoder;
import lansaren.ember.message.trade.OrderPendingCancelEvent;
import lansaren.ember.message.trade.OrderPendingCancelEventEncoder;
import lansaren.ember.message.trade.OrderPendingNewEvent;
import lansaren.ember.message.trade.OrderPendingNewEventEncoder;
import lansaren.ember.message.trade.OrderPendingReplaceEvent;
import lansaren.ember.message.trade.OrderPendingReplaceEventEncoder;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderRejectEventEncoder;
import lansaren.ember.message.trade.OrderReplaceEvent;
import lansaren.ember.message.trade.OrderReplaceEventEncoder;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.message.trade.OrderReplaceRejectEventEncoder;
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.message.trade.OrderRestateEventEncoder;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.OrderStatusEventEncoder;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCancelEventEncoder;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEventEncoder;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.message.trade.OrderTradeReportEventEncoder;
import lansaren.ember.service.OrderEventTransformer;
import lansaren.ember.service.dropcopy.lansaren.OrderEventTransformerHelper;

import java.util.concurrent.ThreadFactory;
import java.util.function.Predicate;

public class DropCopyProxy extends ReliableServiceProxy implements DropCopy {
    /**
     * Tested on every event before anything else with no null check, so a null filter fails with a
     * NullPointerException on the first event.
     */
    protected final Predicate<OrderEvent> filter;
    /**
     * Null when the constructor got no transformer; handlers then publish the event as received.
     */
    private final OrderEventTransformerHelper transformer;

    public DropCopyProxy(DropCopy service, RingBuffer queue, ThreadFactory threadFactory,
                         IdleStrategy idleStrategy, CounterFactory counterFactory, OrderEventTransformer transformer, Predicate<OrderEvent> filter) {

        // Takes the id and name of the wrapped service. The same RingBuffer is handed both to the
        // queued proxy (writing side) and to the DropCopyWorker (reading side), which links
        // publish here to delivery on the worker thread. Offers that do not succeed are counted
        // under the name ProxyFailedOffers.
        super (service.getId(), service.getName(),
                new QueuedServiceProxy (queue, new DropCopyWorker(service, queue),
                    threadFactory, idleStrategy, counterFactory.newCounter("ProxyFailedOffers")));

        this.filter = filter;
        // The transformer is wrapped in a helper only when present, so the null check in each
        // handler decides whether transformation runs at all.
        this.transformer = transformer != null ? new OrderEventTransformerHelper(transformer) : null;
    }

    @Override
    public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
        // The filter sees the event as it arrived, before any transformation, so rules in the
        // filter must match untransformed fields.
        if (filter.test(event)) {
            if (transformer != null) {
                // The result replaces the local reference, and that result, not the original, is
                // what gets encoded; its type matches the handler's parameter type.
                event = transformer.transform(event);
            }

            // Encoders are shared singletons; the call goes through the leader-checked publish
            // below rather than straight to the superclass.
            publish(event, OrderPendingNewEventEncoder.INSTANCE);
        }
    }

    @Override
    public void onOrderNewEvent(OrderNewEvent event) {
        if (filter.test(event)) {
            if (transformer != null) {
                event = transformer.transform(event);
            }

            publish(event, OrderNewEventEncoder.INSTANCE);
        }
    }

    @Override
    public void onOrderRejectEvent(OrderRejectEvent event) {
        if (filter.test(event)) {
            if (transformer != null) {
                event = transformer.transform(event);
            }

            publish(event, OrderRejectEventEncoder.INSTANCE);
        }
    }

    @Override
    public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
        if (filter.test(event)) {
            if (transformer != null) {
                event = transformer.transform(event);
            }

            publish(event, OrderPendingCancelEventEncoder.INSTANCE);
        }
    }

    @Override
    public void onOrderCancelEvent(OrderCancelEvent event) {
        if (filter.test(event)) {
            if (transformer != null) {
                event = transformer.transform(event);
            }

            publish(event, OrderCancelEventEncoder.INSTANCE);
        }
    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
        if (filter.test(event)) {
            if (transformer != null) {
                event = transformer.transform(event);
            }

            publish(event, OrderCancelRejectEventEncoder.INSTANCE);
        }
    }

    @Override
    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
        if (filter.test(event)) {
            if (transformer != null) {
                event = transformer.transform(event);
            }

            publish(event, OrderPendingReplaceEventEncoder.INSTANCE);
        }
    }

    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) {
        if (filter.test(event)) {
            if (transformer != null) {
                event = transformer.transform(event);
            }

            publish(event, OrderReplaceEventEncoder.INSTANCE);
        }
    }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
        if (filter.test(event)) {
            if (transformer != null) {
                event = transformer.transform(event);
            }

            publish(event, OrderReplaceRejectEventEncoder.INSTANCE);
        }
    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        // Trade events follow the same filter, transform and publish steps; nothing here treats
        // them differently from order state events.
        if (filter.test(event)) {
            if (transformer != null) {
                event = transformer.transform(event);
            }

            publish(event, OrderTradeReportEventEncoder.INSTANCE);
        }
    }

    @Override
    public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
        if (filter.test(event)) {
            if (transformer != null) {
                event = transformer.transform(event);
            }

            publish(event, OrderTradeCancelEventEncoder.INSTANCE);
        }
    }

    @Override
    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
        if (filter.test(event)) {
            if (transformer != null) {
                event = transformer.transform(event);
            }

            publish(event, OrderTradeCorrectEventEncoder.INSTANCE);
        }
    }

    @Override
    public void onOrderStatusEvent(OrderStatusEvent event) {
        if (filter.test(event)) {
            if (transformer != null) {
                event = transformer.transform(event);
            }

            publish(event, OrderStatusEventEncoder.INSTANCE);
        }
    }

    @Override
    public void onOrderRestateEvent(OrderRestateEvent event) {
        // Last of the fourteen handlers; each of them pairs an event type with its own encoder
        // INSTANCE, so a new event type needs its own handler and encoder here.
        if (filter.test(event)) {
            if (transformer != null) {
                event = transformer.transform(event);
            }

            publish(event, OrderRestateEventEncoder.INSTANCE);
        }
    }

    /** Only the leader copies events: those replayed from the journal on start were copied before. */
    @Override
    protected <M> void publish(M event, MonoEncoder<M> encoder) {
        // isLeader is read on every call, so a change of role takes effect from the next event;
        // events dropped while not leader are not queued for later.
        if (isLeader) {
            super.publish(event, encoder);
        }
    }
}
