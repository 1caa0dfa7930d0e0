/*
 * Wraps an order event handler so that each of the fourteen callbacks it overrides first obtains a
 * mutable event, lets the transformer edit it, and only then forwards that same object to the
 * delegate. Whether the caller's own object is edited or a copy is filled is decided by two
 * checks: a flag read from the transformer once at construction, and the runtime type of each
 * incoming event. The fourteen per-type copies are the only state that changes after construction.
 * Each is created on the first event of its type that needs copying and refilled on later ones.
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
import lansaren.ember.service.OrderEventHandler;
import lansaren.ember.service.OrderEventTransformer;

import javax.annotation.Nonnull;

/**
 * Passes each order event through the transformer before handing it to the delegate.
 * Incoming events are transformed in place when the transformer allows it, otherwise
 * a cached mutable copy per event type is used.
 */
public class TransformedOrderEventHandler implements OrderEventHandler {
    /**
     * Receives each event after transformation, always as the object the transformer edited; when
     * a copy was made, the original event never reaches it.
     */
    private final OrderEventHandler             delegate;
    /**
     * Edits events before they reach the delegate; its isReuseMutableEvent answer also decides
     * whether incoming mutable events may be edited directly.
     */
    private final OrderEventTransformer         messageTransformer;

    /**
     * One cached copy per event type, each null until the first event of that type has to be
     * copied. The delegate then gets the same instance on every copied call of that type, so
     * anything it keeps from one call is overwritten by the next event of that type.
     */
    private MutableOrderPendingNewEvent         orderPendingNewEvent;
    private MutableOrderNewEvent                orderNewEvent;
    private MutableOrderRejectEvent             orderRejectEvent;
    private MutableOrderPendingCancelEvent      orderPendingCancelEvent;
    private MutableOrderCancelEvent             orderCancelEvent;
    private MutableOrderCancelRejectEvent       orderCancelRejectEvent;
    private MutableOrderPendingReplaceEvent     orderPendingReplaceEvent;
    private MutableOrderReplaceEvent            orderReplaceEvent;
    private MutableOrderReplaceRejectEvent      orderReplaceRejectEvent;
    private MutableOrderTradeReportEvent        orderTradeReportEvent;
    private MutableOrderTradeCancelEvent        orderTradeCancelEvent;
    private MutableOrderTradeCorrectEvent       orderTradeCorrectEvent;
    private MutableOrderStatusEvent             orderStatusEvent;
    private MutableOrderRestateEvent            orderRestateEvent;

    /**
     * Captured once in the constructor, so a later change in what the transformer reports does not
     * alter how this handler chooses between in-place editing and copying.
     */
    private final boolean                       canReuseMutableEvent;

    /**
     * Package-private, so instances are built from within this package; the transformer is queried
     * here, so it must already be able to answer isReuseMutableEvent.
     */
    TransformedOrderEventHandler(@Nonnull OrderEventHandler delegate, @Nonnull OrderEventTransformer transformer)
    {
        this.delegate = delegate;
        this.messageTransformer = transformer;
        this.canReuseMutableEvent = this.messageTransformer.isReuseMutableEvent();
    }

    @Override
    public void onOrderPendingNewEvent (OrderPendingNewEvent event) {
        // Both conditions are needed for in-place editing. With the flag false, even a
        // MutableOrderPendingNewEvent is copied. With the flag true, an event of some other
        // OrderPendingNewEvent implementation still goes to the copy branch, because it cannot be
        // edited through the mutable type. A null event fails instanceof and also lands in the
        // copy branch.
        MutableOrderPendingNewEvent e;
        if (canReuseMutableEvent && event instanceof MutableOrderPendingNewEvent) {
            // The caller's own object is transformed, so after this method returns the caller sees
            // the transformer's changes in it.
            e = ((MutableOrderPendingNewEvent) event);
        } else  {
            if (orderPendingNewEvent == null) {
                // First copy of this type: the copy constructor fills it from the event, and the
                // instance is kept for later calls.
                orderPendingNewEvent = new MutableOrderPendingNewEvent(event);
            } else {
                // Later copies reuse the kept instance: reuse() is called on it before copyFrom
                // loads the new event, so no object is allocated per event.
                orderPendingNewEvent.reuse();
                orderPendingNewEvent.copyFrom(event);
            }
            e = orderPendingNewEvent;
        }

        // The transformer runs before the delegate so the delegate sees the edited values; if the
        // transformer throws, the delegate is not called for this event.
        messageTransformer.onOrderPendingNewEvent(e);
        delegate.onOrderPendingNewEvent(e);
    }

    @Override
    public void onOrderNewEvent(OrderNewEvent event) {
        MutableOrderNewEvent e;
        // Same choice as for pending-new events. For example, with the flag true and a
        // MutableOrderNewEvent passed in, the caller's object is edited; with the flag false,
        // orderNewEvent is created or refilled instead.
        if (canReuseMutableEvent && event instanceof MutableOrderNewEvent) {
            e = ((MutableOrderNewEvent) event);
        } else  {
            if (orderNewEvent == null) {
                orderNewEvent = new MutableOrderNewEvent(event);
            } else {
                orderNewEvent.reuse();
                orderNewEvent.copyFrom(event);
            }
            e = orderNewEvent;
        }

        // Transformer first, then delegate, both on the same object e.
        messageTransformer.onOrderNewEvent(e);
        delegate.onOrderNewEvent(e);
    }

    @Override
    public void onOrderRejectEvent(OrderRejectEvent event) {
        MutableOrderRejectEvent e;
        // Only the orderRejectEvent cache is touched here, so copies held for other event types
        // are left as they were.
        if (canReuseMutableEvent && event instanceof MutableOrderRejectEvent) {
            e = ((MutableOrderRejectEvent) event);
        } else  {
            if (orderRejectEvent == null) {
                orderRejectEvent = new MutableOrderRejectEvent(event);
            } else {
                orderRejectEvent.reuse();
                orderRejectEvent.copyFrom(event);
            }
            e = orderRejectEvent;
        }

        // The delegate receives the rejected event after the transformer has changed it.
        messageTransformer.onOrderRejectEvent(e);
        delegate.onOrderRejectEvent(e);
    }

    @Override
    public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
        MutableOrderPendingCancelEvent e;
        // Pending-cancel events are copied into orderPendingCancelEvent unless the flag is set and
        // the event is already mutable.
        if (canReuseMutableEvent && event instanceof MutableOrderPendingCancelEvent) {
            e = ((MutableOrderPendingCancelEvent) event);
        } else  {
            if (orderPendingCancelEvent == null) {
                orderPendingCancelEvent = new MutableOrderPendingCancelEvent(event);
            } else {
                orderPendingCancelEvent.reuse();
                orderPendingCancelEvent.copyFrom(event);
            }
            e = orderPendingCancelEvent;
        }
        // Editing happens on e, which is either the caller's event or the cached copy, never a
        // fresh object after the first call.
        messageTransformer.onOrderPendingCancelEvent(e);
        delegate.onOrderPendingCancelEvent(e);
    }

    @Override
    public void onOrderCancelEvent(OrderCancelEvent event) {
        MutableOrderCancelEvent e;
        // Cancel events use their own cache field, so a pending-cancel copy is not overwritten by
        // a cancel copy.
        if (canReuseMutableEvent && event instanceof MutableOrderCancelEvent) {
            e = ((MutableOrderCancelEvent) event);
        } else  {
            if (orderCancelEvent == null) {
                orderCancelEvent = new MutableOrderCancelEvent(event);
            } else {
                orderCancelEvent.reuse();
                orderCancelEvent.copyFrom(event);
            }
            e = orderCancelEvent;
        }
        messageTransformer.onOrderCancelEvent(e);
        delegate.onOrderCancelEvent(e);
    }

    @Override
    public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
        MutableOrderCancelRejectEvent e;
        // The type test uses the cancel-reject mutable type; an immutable cancel-reject event is
        // always copied.
        if (canReuseMutableEvent && event instanceof MutableOrderCancelRejectEvent) {
            e = ((MutableOrderCancelRejectEvent) event);
        } else  {
            if (orderCancelRejectEvent == null) {
                orderCancelRejectEvent = new MutableOrderCancelRejectEvent(event);
            } else {
                orderCancelRejectEvent.reuse();
                orderCancelRejectEvent.copyFrom(event);
            }

            e = orderCancelRejectEvent;
        }

        // Order matters: swapping these two calls would hand the delegate untransformed values.
        messageTransformer.onOrderCancelRejectEvent(e);
        delegate.onOrderCancelRejectEvent(e);
    }

    @Override
    public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
        MutableOrderPendingReplaceEvent e;
        // Pending-replace events follow the same selection; the cache is created lazily, so it
        // stays null if every such event is edited in place.
        if (canReuseMutableEvent && event instanceof MutableOrderPendingReplaceEvent) {
            e = ((MutableOrderPendingReplaceEvent) event);
        } else  {
            if (orderPendingReplaceEvent == null) {
                orderPendingReplaceEvent = new MutableOrderPendingReplaceEvent(event);
            } else {
                orderPendingReplaceEvent.reuse();
                orderPendingReplaceEvent.copyFrom(event);
            }
            e = orderPendingReplaceEvent;
        }

        messageTransformer.onOrderPendingReplaceEvent(e);
        delegate.onOrderPendingReplaceEvent(e);
    }

    @Override
    public void onOrderReplaceEvent(OrderReplaceEvent event) {
        MutableOrderReplaceEvent e;
        // With the flag true and a mutable replace event, no copy is made and orderReplaceEvent is
        // left untouched.
        if (canReuseMutableEvent && event instanceof MutableOrderReplaceEvent) {
            e = ((MutableOrderReplaceEvent) event);
        } else  {
            if (orderReplaceEvent == null) {
                orderReplaceEvent = new MutableOrderReplaceEvent(event);
            } else {
                orderReplaceEvent.reuse();
                orderReplaceEvent.copyFrom(event);
            }
            e = orderReplaceEvent;
        }

        messageTransformer.onOrderReplaceEvent(e);
        delegate.onOrderReplaceEvent(e);
    }

    @Override
    public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
        MutableOrderReplaceRejectEvent e;
        // Replace-reject events have a dedicated cache, separate from both replace and
        // cancel-reject copies.
        if (canReuseMutableEvent && event instanceof MutableOrderReplaceRejectEvent) {
            e = ((MutableOrderReplaceRejectEvent) event);
        } else  {
            if (orderReplaceRejectEvent == null) {
                orderReplaceRejectEvent = new MutableOrderReplaceRejectEvent(event);
            } else {
                orderReplaceRejectEvent.reuse();
                orderReplaceRejectEvent.copyFrom(event);
            }
            e = orderReplaceRejectEvent;
        }

        messageTransformer.onOrderReplaceRejectEvent(e);
        delegate.onOrderReplaceRejectEvent(e);
    }

    @Override
    public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
        MutableOrderTradeReportEvent e;
        // Trade reports follow the same path: edit in place when allowed, otherwise refill the
        // single cached trade report copy.
        if (canReuseMutableEvent && event instanceof MutableOrderTradeReportEvent) {
            e = ((MutableOrderTradeReportEvent) event);
        } else  {
            if (orderTradeReportEvent == null) {
                orderTradeReportEvent = new MutableOrderTradeReportEvent(event);
            } else {
                orderTradeReportEvent.reuse();
                orderTradeReportEvent.copyFrom(event);
            }
            e = orderTradeReportEvent;
        }

        // The delegate sees the transformed trade report; a delegate that keeps the copy from one
        // call sees it replaced on the next copied trade report.
        messageTransformer.onOrderTradeReportEvent(e);
        delegate.onOrderTradeReportEvent(e);
    }

    @Override
    public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
        MutableOrderTradeCancelEvent e;
        // Trade-cancel events are copied into orderTradeCancelEvent unless they can be edited
        // directly.
        if (canReuseMutableEvent && event instanceof MutableOrderTradeCancelEvent) {
            e = ((MutableOrderTradeCancelEvent) event);
        } else  {
            if (orderTradeCancelEvent == null) {
                orderTradeCancelEvent = new MutableOrderTradeCancelEvent(event);
            } else {
                orderTradeCancelEvent.reuse();
                orderTradeCancelEvent.copyFrom(event);
            }
            e = orderTradeCancelEvent;
        }

        messageTransformer.onOrderTradeCancelEvent(e);
        delegate.onOrderTradeCancelEvent(e);
    }

    @Override
    public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
        MutableOrderTradeCorrectEvent e;
        // Trade-correct events use the same two-way choice with their own cache field.
        if (canReuseMutableEvent && event instanceof MutableOrderTradeCorrectEvent) {
            e = ((MutableOrderTradeCorrectEvent) event);
        } else  {
            if (orderTradeCorrectEvent == null) {
                orderTradeCorrectEvent = new MutableOrderTradeCorrectEvent(event);
            } else {
                orderTradeCorrectEvent.reuse();
                orderTradeCorrectEvent.copyFrom(event);
            }
            e = orderTradeCorrectEvent;
        }

        // Transformation precedes delegation here as in every other callback of this class.
        messageTransformer.onOrderTradeCorrectEvent(e);
        delegate.onOrderTradeCorrectEvent(e);
    }

    @Override
    public void onOrderStatusEvent(OrderStatusEvent event) {
        MutableOrderStatusEvent e;
        // Status events are edited in place only when the flag allows it and the event is a
        // MutableOrderStatusEvent.
        if (canReuseMutableEvent && event instanceof MutableOrderStatusEvent) {
            e = ((MutableOrderStatusEvent) event);
        } else  {
            if (orderStatusEvent == null) {
                orderStatusEvent = new MutableOrderStatusEvent(event);
            } else {
                orderStatusEvent.reuse();
                orderStatusEvent.copyFrom(event);
            }
            e = orderStatusEvent;
        }

        messageTransformer.onOrderStatusEvent(e);
        delegate.onOrderStatusEvent(e);
    }

    @Override
    public void onOrderRestateEvent(OrderRestateEvent event) {
        MutableOrderRestateEvent e;
        // Restate events, the last of the fourteen types, use the same lazily created and refilled
        // copy.
        if (canReuseMutableEvent && event instanceof MutableOrderRestateEvent) {
            e = ((MutableOrderRestateEvent) event);
        } else  {
            if (orderRestateEvent == null) {
                orderRestateEvent = new MutableOrderRestateEvent(event);
            } else {
                orderRestateEvent.reuse();
                orderRestateEvent.copyFrom(event);
            }
            e = orderRestateEvent;
        }

        // The restated event reaches the delegate only after the transformer has returned
        // normally.
        messageTransformer.onOrderRestateEvent(e);
        delegate.onOrderRestateEvent(e);
    }
}
