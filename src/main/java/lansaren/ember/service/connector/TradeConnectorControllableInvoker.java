/*
 * Gates trade requests read from a queue before they reach a trade connector. For new, cancel,
 * replace and status order requests, it decodes the message and asks the
 * TradeConnectorControllable whether the request can be taken. It then either returns ABORT
 * without calling the connector, or forwards the request and returns CONTINUE. Every other type is
 * handed to the base invoker and yields CONTINUE.
 */
package lansaren.ember.service.connector;

import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.concurrent.buffer.ControlAction;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderStatusRequest;

class TradeConnectorControllableInvoker extends TradeConnectorInvoker {
    private final TradeConnectorControllable controllable;

    public TradeConnectorControllableInvoker(TradeConnectorControllable controllable) {
        this.controllable = controllable;
    }

    /**
     * The decoders used here are inherited from TradeConnectorInvoker and read from offset only;
     * length is passed on only in the default case. Decoding happens before the check, so a
     * refused message is still decoded once, but the connector sees nothing for it.
     */
    public ControlAction controlledInvoke(int messageType, Buffer buffer, int offset, int length, TradeConnector connector) {

        // case labels are message type ids
        switch (messageType) {
            case 1001: {
                OrderNewRequest request = orderNewRequestDecoder.decode(buffer, offset);
                if (!controllable.canTakeOrderNewRequest(request)) {
                    return ControlAction.ABORT;
                }
                connector.onNewOrderRequest(request);
                break;
            }
            case 1002: {
                OrderCancelRequest request = orderCancelRequestDecoder.decode(buffer, offset);
                if (!controllable.canTakeOrderCancelRequest(request)) {
                    return ControlAction.ABORT;
                }
                connector.onCancelOrderRequest(request);
                break;
            }
            case 1003: {
                OrderReplaceRequest request = orderReplaceRequestDecoder.decode(buffer, offset);
                if (!controllable.canTakeOrderReplaceRequest(request)) {
                    return ControlAction.ABORT;
                }
                connector.onReplaceOrderRequest(request);
                break;
            }
            case 1004: {
                OrderStatusRequest request = orderStatusRequestDecoder.decode(buffer, offset);
                if (!controllable.canTakeOrderStatusRequest(request)) {
                    return ControlAction.ABORT;
                }
                connector.onOrderStatusRequest(request);
                break;
            }

            default:
                // These types are never offered to the controllable; the false argument goes to
                // the base invoke as is.
                super.invoke(false, messageType, buffer, offset, length, connector);
                break;
        }

        return ControlAction.CONTINUE;
    }
}
