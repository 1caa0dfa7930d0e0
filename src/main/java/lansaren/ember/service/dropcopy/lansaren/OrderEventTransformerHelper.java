/*
 * Hands each kind of order event to the matching OrderEventTransformer callback, choosing on every
 * call whether the callback sees the caller's own object or a copy owned by the helper. All
 * fourteen transform overloads take the same path. Each checks the reuse flag and the event's
 * runtime type, or else creates or refills a cached mutable instance of that type. It then calls
 * the matching on...Event method and returns the instance the transformer saw. The only state is
 * the flag and one lazily created cache per event type, and no two types share a cache.
 */
package lansaren.ember.service.dropcopy.lansaren;

import lansaren.ember.message.trade.MutableOrderCancelEvent;
import lansaren.ember.message.trade.MutableOrderCancelRejectEvent;
import lansaren.ember.message.trade.MutableOrderNewEvent;
import lansaren.ember.message.trade.MutableOrderPendingCancelEvent;
import lansaren.ember.message.trade.MutableOrderPendingNewEvent;
import lansaren.ember.message.trade.MutableOrderPendingReplaceEvent;
import lansaren.ember.message.trade.MutableOrderRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRejectEvent;
import lansaren.ember.message.trade.MutableOrderRestateEvent;
import lansaren.ember.message.trade.MutableOrderStatusEvent;
import lansaren.ember.message.trade.MutableOrderTradeCancelEvent;
import lansaren.ember.message.trade.MutableOrderTradeCorrectEvent;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderPendingCancelEvent;
import lansaren.ember.message.trade.OrderPendingNewEvent;
import lansaren.ember.message.trade.OrderPendingReplaceEvent;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderReplaceEvent;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.service.OrderEventTransformer;

import javax.annotation.Nonnull;

/**
 * Passes order events through an {@link OrderEventTransformer}.
 * Each event is handed to the transformer as a mutable instance: the incoming event itself when the transformer
 * allows reusing mutable events and the event is already mutable, otherwise a copy held in a per-type
 * instance that is reused for subsequent events to avoid garbage.
 */
public class OrderEventTransformerHelper {

    /**
     * Receives every transformed event; the helper never reads event fields itself, it only
     * decides which object this transformer's callback gets.
     */
    private final OrderEventTransformer messageTransformer;

    /**
     * Copy target for pending-new events: null until the first pending-new event that is not
     * passed through, then the same object is refilled for every later one. The thirteen fields
     * below follow the same rule for their own types.
     */
    private MutableOrderPendingNewEvent  orderPendingNewEvent;

    private MutableOrderNewEvent         orderNewEvent;

    private MutableOrderRejectEvent      orderRejectEvent;

    private MutableOrderPendingCancelEvent orderPendingCancelEvent;

    private MutableOrderCancelEvent        orderCancelEvent;

    private MutableOrderCancelRejectEvent  orderCancelRejectEvent;

    private MutableOrderPendingReplaceEvent orderPendingReplaceEvent;

    private MutableOrderReplaceEvent        orderReplaceEvent;

    private MutableOrderReplaceRejectEvent  orderReplaceRejectEvent;

    private MutableOrderTradeReportEvent orderTradeReportEvent;

    private MutableOrderTradeCancelEvent orderTradeCancelEvent;

    private MutableOrderTradeCorrectEvent orderTradeCorrectEvent;

    private MutableOrderStatusEvent      orderStatusEvent;

    private MutableOrderRestateEvent     orderRestateEvent;

    /**
     * Read once at construction, so a later change in what isReuseMutableEvent returns has no
     * effect on this helper.
     */
    private final boolean                canReuseMutableEvent;

    /**
     * Please see {@link OrderEventTransformer} for more details
     * @param transformer Transformer object
     */
    public OrderEventTransformerHelper(@Nonnull OrderEventTransformer transformer) {
        this.messageTransformer = transformer;

        // Calls the transformer at once, so a null transformer fails here with
        // NullPointerException rather than on the first event.
        this.canReuseMutableEvent = this.messageTransformer.isReuseMutableEvent();
    }

    /**
     * Example: with the flag true, a MutableOrderPendingNewEvent goes straight to the transformer
     * and comes back unchanged in identity. With the flag false, the first call builds the cached
     * copy, and a second call refills and returns that same object.
     */
    public OrderPendingNewEvent transform(OrderPendingNewEvent event) {
        MutableOrderPendingNewEvent e;

        // Both tests are needed: the flag alone would cast a read-only event and throw
        // ClassCastException, and the instanceof alone would hand the caller's object to a
        // transformer that did not ask for reuse.
        if (canReuseMutableEvent && event instanceof MutableOrderPendingNewEvent)
            e = (MutableOrderPendingNewEvent) event;
        else {
            // The first copy for this type uses the copying constructor; later copies go into this
            // instance, so no further event object is created here.
            if (orderPendingNewEvent == null)
                orderPendingNewEvent = new MutableOrderPendingNewEvent(event);
            else {
                // The one cached instance is refilled: reuse() runs first, then copyFrom(event)
                // takes the incoming event's values, so the pending-new result returned earlier
                // now carries this event's data.
                orderPendingNewEvent.reuse();
                orderPendingNewEvent.copyFrom(event);
            }
            e = orderPendingNewEvent;
        }
        // Runs only after the instance is chosen, so whichever branch ran, the transformer gets a
        // mutable object.
        messageTransformer.onOrderPendingNewEvent(e);
        // Returns the object the transformer saw, so its changes show in the result; on
        // pass-through this is the caller's own event.
        return e;
    }

    /**
     * Same steps as the pending-new overload, with the orderNewEvent cache and onOrderNewEvent.
     * Java picks the overload from the argument's compile-time type, so a variable of another
     * declared type selects a different overload or none.
     */
    public OrderNewEvent transform(OrderNewEvent event) {
        MutableOrderNewEvent e;

        // With the flag false, even a MutableOrderNewEvent is copied, so the caller's object never
        // reaches the transformer.
        if (canReuseMutableEvent && event instanceof MutableOrderNewEvent)
            e = (MutableOrderNewEvent) event;
        else {
            if (orderNewEvent == null)
                orderNewEvent = new MutableOrderNewEvent(event);
            else {
                orderNewEvent.reuse();
                orderNewEvent.copyFrom(event);
            }
            e = orderNewEvent;
        }
        messageTransformer.onOrderNewEvent(e);
        return e;
    }

    /**
     * Reject events have their own cache, so transforming a new event in between leaves a reject
     * result the caller still holds untouched.
     */
    public OrderRejectEvent transform(OrderRejectEvent event) {
        MutableOrderRejectEvent e;

        if (canReuseMutableEvent && event instanceof MutableOrderRejectEvent)
            e = (MutableOrderRejectEvent) event;
        else {
            if (orderRejectEvent == null)
                orderRejectEvent = new MutableOrderRejectEvent(event);
            else {
                orderRejectEvent.reuse();
                orderRejectEvent.copyFrom(event);
            }
            e = orderRejectEvent;
        }
        messageTransformer.onOrderRejectEvent(e);
        return e;
    }

    /**
     * The pending-cancel copy, once created, is kept for the helper's lifetime, since no method
     * clears the field.
     */
    public OrderPendingCancelEvent transform(OrderPendingCancelEvent event) {
        MutableOrderPendingCancelEvent e;

        if (canReuseMutableEvent && event instanceof MutableOrderPendingCancelEvent)
            e = (MutableOrderPendingCancelEvent) event;
        else {
            if (orderPendingCancelEvent == null)
                orderPendingCancelEvent = new MutableOrderPendingCancelEvent(event);
            else {
                orderPendingCancelEvent.reuse();
                orderPendingCancelEvent.copyFrom(event);
            }
            e = orderPendingCancelEvent;
        }
        messageTransformer.onOrderPendingCancelEvent(e);
        return e;
    }

    /**
     * Once the cache exists, copied cancel events never get a fresh object per call; the caller
     * gets whatever onOrderCancelEvent was given.
     */
    public OrderCancelEvent transform(OrderCancelEvent event) {
        MutableOrderCancelEvent e;

        if (canReuseMutableEvent && event instanceof MutableOrderCancelEvent)
            e = (MutableOrderCancelEvent) event;
        else {
            if (orderCancelEvent == null)
                orderCancelEvent = new MutableOrderCancelEvent(event);
            else {
                orderCancelEvent.reuse();
                orderCancelEvent.copyFrom(event);
            }
            e = orderCancelEvent;
        }
        messageTransformer.onOrderCancelEvent(e);
        return e;
    }

    /**
     * Cancel-reject events reach onOrderCancelRejectEvent through the same pass-through-or-copy
     * choice.
     */
    public OrderCancelRejectEvent transform(OrderCancelRejectEvent event) {
        MutableOrderCancelRejectEvent e;

        if (canReuseMutableEvent && event instanceof MutableOrderCancelRejectEvent)
            e = (MutableOrderCancelRejectEvent) event;
        else {
            if (orderCancelRejectEvent == null)
                orderCancelRejectEvent = new MutableOrderCancelRejectEvent(event);
            else {
                orderCancelRejectEvent.reuse();
                orderCancelRejectEvent.copyFrom(event);
            }
            e = orderCancelRejectEvent;
        }
        messageTransformer.onOrderCancelRejectEvent(e);
        return e;
    }

    /**
     * The cache fields are plain and unsynchronized, so calls on one helper must not overlap
     * across threads.
     */
    public OrderPendingReplaceEvent transform(OrderPendingReplaceEvent event) {
        MutableOrderPendingReplaceEvent e;

        if (canReuseMutableEvent && event instanceof MutableOrderPendingReplaceEvent)
            e = (MutableOrderPendingReplaceEvent) event;
        else {
            if (orderPendingReplaceEvent == null)
                orderPendingReplaceEvent = new MutableOrderPendingReplaceEvent(event);
            else {
                orderPendingReplaceEvent.reuse();
                orderPendingReplaceEvent.copyFrom(event);
            }
            e = orderPendingReplaceEvent;
        }
        messageTransformer.onOrderPendingReplaceEvent(e);
        return e;
    }

    /**
     * Replace events use orderReplaceEvent, created on the first copied replace event and refilled
     * afterwards.
     */
    public OrderReplaceEvent transform(OrderReplaceEvent event) {
        MutableOrderReplaceEvent e;

        if (canReuseMutableEvent && event instanceof MutableOrderReplaceEvent)
            e = (MutableOrderReplaceEvent) event;
        else {
            if (orderReplaceEvent == null)
                orderReplaceEvent = new MutableOrderReplaceEvent(event);
            else {
                orderReplaceEvent.reuse();
                orderReplaceEvent.copyFrom(event);
            }
            e = orderReplaceEvent;
        }
        messageTransformer.onOrderReplaceEvent(e);
        return e;
    }

    /**
     * Replace-reject events take the same route to onOrderReplaceRejectEvent.
     */
    public OrderReplaceRejectEvent transform(OrderReplaceRejectEvent event) {
        MutableOrderReplaceRejectEvent e;

        if (canReuseMutableEvent && event instanceof MutableOrderReplaceRejectEvent)
            e = (MutableOrderReplaceRejectEvent) event;
        else {
            if (orderReplaceRejectEvent == null)
                orderReplaceRejectEvent = new MutableOrderReplaceRejectEvent(event);
            else {
                orderReplaceRejectEvent.reuse();
                orderReplaceRejectEvent.copyFrom(event);
            }
            e = orderReplaceRejectEvent;
        }
        messageTransformer.onOrderReplaceRejectEvent(e);
        return e;
    }

    /**
     * When reuse is allowed and the report is already mutable, no copy is made, and
     * onOrderTradeReportEvent sees the caller's own report.
     */
    public OrderTradeReportEvent  transform(OrderTradeReportEvent event) {
        MutableOrderTradeReportEvent e;

        if (canReuseMutableEvent && event instanceof MutableOrderTradeReportEvent)
            e = (MutableOrderTradeReportEvent) event;
        else {
            if (orderTradeReportEvent == null)
                orderTradeReportEvent = new MutableOrderTradeReportEvent(event);
            else {
                orderTradeReportEvent.reuse();
                orderTradeReportEvent.copyFrom(event);
            }
            e = orderTradeReportEvent;
        }
        messageTransformer.onOrderTradeReportEvent(e);
        return e;
    }

    /**
     * Trade-cancel events go to onOrderTradeCancelEvent, with their own lazily created cache.
     */
    public OrderTradeCancelEvent  transform(OrderTradeCancelEvent event) {
        MutableOrderTradeCancelEvent e;

        if (canReuseMutableEvent && event instanceof MutableOrderTradeCancelEvent)
            e = (MutableOrderTradeCancelEvent) event;
        else {
            if (orderTradeCancelEvent == null)
                orderTradeCancelEvent = new MutableOrderTradeCancelEvent(event);
            else {
                orderTradeCancelEvent.reuse();
                orderTradeCancelEvent.copyFrom(event);
            }
            e = orderTradeCancelEvent;
        }
        messageTransformer.onOrderTradeCancelEvent(e);
        return e;
    }

    /**
     * Trade-correct events go to onOrderTradeCorrectEvent through the same two branches.
     */
    public OrderTradeCorrectEvent transform(OrderTradeCorrectEvent event) {
        MutableOrderTradeCorrectEvent e;

        if (canReuseMutableEvent && event instanceof MutableOrderTradeCorrectEvent)
            e = (MutableOrderTradeCorrectEvent) event;
        else {
            if (orderTradeCorrectEvent == null)
                orderTradeCorrectEvent = new MutableOrderTradeCorrectEvent(event);
            else {
                orderTradeCorrectEvent.reuse();
                orderTradeCorrectEvent.copyFrom(event);
            }
            e = orderTradeCorrectEvent;
        }
        messageTransformer.onOrderTradeCorrectEvent(e);
        return e;
    }

    /**
     * A caller holding two status results from copied input holds one object, which carries the
     * later event's values.
     */
    public OrderStatusEvent       transform(OrderStatusEvent event) {
        MutableOrderStatusEvent e;

        if (canReuseMutableEvent && event instanceof MutableOrderStatusEvent)
            e = (MutableOrderStatusEvent) event;
        else {
            if (orderStatusEvent == null)
                orderStatusEvent = new MutableOrderStatusEvent(event);
            else {
                orderStatusEvent.reuse();
                orderStatusEvent.copyFrom(event);
            }
            e = orderStatusEvent;
        }
        messageTransformer.onOrderStatusEvent(e);
        return e;
    }

    /**
     * Like every overload, this one returns either its argument or the cached copy, never null,
     * unless the copy step throws.
     */
    public OrderRestateEvent       transform(OrderRestateEvent event) {
        MutableOrderRestateEvent e;

        if (canReuseMutableEvent && event instanceof MutableOrderRestateEvent)
            e = (MutableOrderRestateEvent) event;
        else {
            if (orderRestateEvent == null)
                orderRestateEvent = new MutableOrderRestateEvent(event);
            else {
                orderRestateEvent.reuse();
                orderRestateEvent.copyFrom(event);
            }
            e = orderRestateEvent;
        }
        messageTransformer.onOrderRestateEvent(e);
        return e;
    }
}
