/*
 * Drives a TradeGateway straight from a bus Subscription instead of from a queue. When opened, it
 * tells the gateway its node is LEADER. Each invoke then polls the subscription with a limit of
 * 64, and the inner Invoker forwards what arrives to the gateway. Only the fourteen order events
 * are forwarded; session status, position reports and any other message are left to whatever
 * NoOpSubscriber does with them.
 */
package lansaren.ember.service.gateway.trade;

import lansaren.anvil.message.MutableNodeStatusEvent;
import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.service.proxy.ServiceWorker;
import lansaren.ember.bus.client.api.NoOpSubscriber;
import lansaren.ember.bus.client.api.Subscription;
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

public class TradeGatewayStandaloneWorker extends ServiceWorker<TradeGateway> {

    /**
     * Created once with the worker and passed as the poll callback on every doInvoke, so no
     * handler object is allocated per poll.
     */
    protected final Invoker invoker = new Invoker();

    protected final TradeGateway gateway;
    protected final Subscription subscription;


    public TradeGatewayStandaloneWorker(TradeGateway gateway, Subscription subscription)
    {
        // The base class gets its own TradeGatewayInvoker, while doInvoke polls with the Invoker
        // field instead; the two are separate objects.
        super(gateway, new TradeGatewayInvoker());
        this.gateway = gateway;
        this.subscription = subscription;
    }

    @Override
    public void onOpen() {
        // The base class's open logic runs first, so the gateway hears the status event only after
        // that setup.
        super.onOpen();

        // Send NodeStatusEvent(LEADER) to indicate that corresponding service (TradeGatewayStandalone) is active
        MutableNodeStatusEvent event = new MutableNodeStatusEvent();
        // A fresh event is built on each open, with only the node status set before it is passed
        // to the gateway.
        event.setNodeStatus(NodeStatus.LEADER);
        gateway.onNodeStatusEvent(event);
    }

    @Override
    protected int doInvoke(int workDone) {
        // Whatever poll returns is passed back as this call's work result. The 64 is the limit
        // given to each poll, against 256 in TradeGatewayWorker.
        return subscription.poll(invoker, 64);
    }

    /**
     * Each override passes the event unchanged to the gateway from inside poll. An order event
     * type with no override here is not forwarded to the gateway.
     */
    protected class Invoker extends NoOpSubscriber {
        @Override
        public void onOrderPendingNewEvent(OrderPendingNewEvent event) {
            gateway.onOrderPendingNewEvent(event);
        }

        @Override
        public void onOrderNewEvent(OrderNewEvent event) {
            gateway.onOrderNewEvent(event);
        }

        @Override
        public void onOrderRejectEvent(OrderRejectEvent event) {
            gateway.onOrderRejectEvent(event);
        }

        @Override
        public void onOrderPendingCancelEvent(OrderPendingCancelEvent event) {
            gateway.onOrderPendingCancelEvent(event);
        }

        @Override
        public void onOrderCancelEvent(OrderCancelEvent event) {
            gateway.onOrderCancelEvent(event);
        }

        @Override
        public void onOrderCancelRejectEvent(OrderCancelRejectEvent event) {
            gateway.onOrderCancelRejectEvent(event);
        }

        @Override
        public void onOrderPendingReplaceEvent(OrderPendingReplaceEvent event) {
            gateway.onOrderPendingReplaceEvent(event);
        }

        @Override
        public void onOrderReplaceEvent(OrderReplaceEvent event) {
            gateway.onOrderReplaceEvent(event);
        }

        @Override
        public void onOrderReplaceRejectEvent(OrderReplaceRejectEvent event) {
            gateway.onOrderReplaceRejectEvent(event);
        }

        @Override
        public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
            gateway.onOrderTradeReportEvent(event);
        }

        @Override
        public void onOrderTradeCancelEvent(OrderTradeCancelEvent event) {
            gateway.onOrderTradeCancelEvent(event);
        }

        @Override
        public void onOrderTradeCorrectEvent(OrderTradeCorrectEvent event) {
            gateway.onOrderTradeCorrectEvent(event);
        }

        @Override
        public void onOrderStatusEvent(OrderStatusEvent event) {
            gateway.onOrderStatusEvent(event);
        }

        @Override
        public void onOrderRestateEvent(OrderRestateEvent event) {
            gateway.onOrderRestateEvent(event);
        }
    }
}
