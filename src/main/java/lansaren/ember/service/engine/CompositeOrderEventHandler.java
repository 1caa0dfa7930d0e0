/*
 * Fans out each order event to every registered handler, in the order they were added, passing the
 * same event object to each. The handler list is shared by all the dispatch methods, and
 * add/remove change it directly. If a handler throws, the exception propagates and the handlers
 * after it in the list do not see that event.
 */
package lansaren.ember.service.engine;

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

import java.util.ArrayList;
import java.util.List;

public final class CompositeOrderEventHandler implements OrderEventHandler  {

	/**
	 * Registration order is call order. Duplicates are allowed, so a handler added twice receives
	 * each event twice. The initial capacity of 16 only presizes the list; it grows past that.
	 */
	private final List<OrderEventHandler> services = new ArrayList<>(16);

	public void add(OrderEventHandler service) {
		services.add(service);
	}

	/**
	 * Uses ArrayList.remove(Object), which drops only the first equal entry and does nothing if
	 * the handler is absent.
	 */
	public void remove(OrderEventHandler service) {
		services.remove(service);
	}
	
	@Override
	public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
		// The index loop avoids an iterator and re-reads size() each pass. A handler added during
		// dispatch is also called in the same pass. Removing the current or an earlier handler
		// shifts later ones down one index, so the next one is not reached in this pass.
		for (int i = 0; i < services.size(); i++) {
			OrderEventHandler handler = services.get(i);
			handler.onOrderPendingNewEvent(event);
		}
	}

	/**
	 * Same fan-out pattern as above; every on...Event method below differs only in which callback
	 * it forwards.
	 */
	@Override
	public void onOrderNewEvent(OrderNewEvent event) {
		for (int i = 0; i < services.size(); i++) {
			OrderEventHandler handler = services.get(i);
			handler.onOrderNewEvent(event);
		}
	}

	@Override
	public void onOrderRejectEvent(OrderRejectEvent event) {
		for (int i = 0; i < services.size(); i++) {
			OrderEventHandler handler = services.get(i);
			handler.onOrderRejectEvent(event);
		}
	}

	@Override
	public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
		for (int i = 0; i < services.size(); i++) {
			OrderEventHandler handler = services.get(i);
			handler.onOrderPendingCancelEvent(event);
		}
	}

	@Override
	public void onOrderCancelEvent(OrderCancelEvent event) {
		for (int i = 0; i < services.size(); i++) {
			OrderEventHandler handler = services.get(i);
			handler.onOrderCancelEvent(event);
		}
	}

	@Override
	public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
		for (int i = 0; i < services.size(); i++) {
			OrderEventHandler handler = services.get(i);
			handler.onOrderCancelRejectEvent(event);
		}
	}

	@Override
	public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
		for (int i = 0; i < services.size(); i++) {
			OrderEventHandler handler = services.get(i);
			handler.onOrderPendingReplaceEvent(event);
		}
	}

	@Override
	public void onOrderReplaceEvent(OrderReplaceEvent event) {
		for (int i = 0; i < services.size(); i++) {
			OrderEventHandler handler = services.get(i);
			handler.onOrderReplaceEvent(event);
		}
	}

	@Override
	public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
		for (int i = 0; i < services.size(); i++) {
			OrderEventHandler handler = services.get(i);
			handler.onOrderReplaceRejectEvent(event);
		}
	}

	@Override
	public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
		for (int i = 0; i < services.size(); i++) {
			OrderEventHandler handler = services.get(i);
			handler.onOrderTradeReportEvent(event);
		}
	}

	@Override
	public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
		for (int i = 0; i < services.size(); i++) {
			OrderEventHandler handler = services.get(i);
			handler.onOrderTradeCancelEvent(event);
		}
	}

	@Override
	public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
		for (int i = 0; i < services.size(); i++) {
			OrderEventHandler handler = services.get(i);
			handler.onOrderTradeCorrectEvent(event);
		}
	}

	@Override
	public void onOrderStatusEvent(OrderStatusEvent event) {
		for (int i = 0; i < services.size(); i++) {
			OrderEventHandler handler = services.get(i);
			handler.onOrderStatusEvent(event);
		}
	}

	@Override
	public void onOrderRestateEvent(OrderRestateEvent event) {
		for (int i = 0; i < services.size(); i++) {
			OrderEventHandler handler = services.get(i);
			handler.onOrderRestateEvent(event);
		}
	}
}
