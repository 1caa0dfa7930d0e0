/*
 * Mirrors OrderEventHandler method for method, fourteen in all, but each method takes the mutable
 * form of its event. Every method returns void, so an implementation changes what is sent on only
 * by setting fields on the argument. There are no defaults: an implementation that leaves some
 * kind of event alone still writes an empty body for it. isReuseMutableEvent is a separate query
 * that tells the caller whether it may hand an already mutable event to these methods directly.
 */
package lansaren.ember.service;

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

/**
 * Rewrites order events in place before they are sent on.
 */
public interface OrderEventTransformer {

    /** True when an event that is already mutable may be changed in place instead of copied. */
    boolean isReuseMutableEvent();

    /**
     * The argument is the object that is sent on afterwards, so a change made here is seen
     * downstream; keeping a reference past the call shares that object with later stages.
     */
    void onOrderPendingNewEvent(MutableOrderPendingNewEvent event);

    void onOrderNewEvent(MutableOrderNewEvent event);

    void onOrderRejectEvent(MutableOrderRejectEvent event);

    void onOrderPendingCancelEvent(MutableOrderPendingCancelEvent event);

    void onOrderCancelEvent(MutableOrderCancelEvent event);

    void onOrderCancelRejectEvent(MutableOrderCancelRejectEvent event);

    void onOrderPendingReplaceEvent(MutableOrderPendingReplaceEvent event);

    void onOrderReplaceEvent(MutableOrderReplaceEvent event);

    void onOrderReplaceRejectEvent(MutableOrderReplaceRejectEvent event);

    /**
     * Trade reports, trade cancels and trade corrections go through here too, so a change to a
     * fill's fields is sent on with it.
     */
    void onOrderTradeReportEvent(MutableOrderTradeReportEvent event);

    void onOrderTradeCancelEvent(MutableOrderTradeCancelEvent event);

    void onOrderTradeCorrectEvent(MutableOrderTradeCorrectEvent event);

    void onOrderStatusEvent(MutableOrderStatusEvent event);

    void onOrderRestateEvent(MutableOrderRestateEvent event);
}
