/*
 * Routes trade messages read from a buffer to a TradeGateway. invoke picks a decoder by the
 * numeric message type, decodes from the buffer at the given offset and calls the matching gateway
 * callback; any other type goes to ReliableServiceInvoker. Each decoder is a field built once and
 * reused on every call. The order event decoders all receive one shared attributes list and one
 * shared cache of CustomAttributeDecoder objects, so that state is common to all order event types
 * handled by one invoker. Adding a message type takes a decoder field and a case with that type's
 * number; a wrong number hands the bytes to another decoder or to the superclass.
 */
package lansaren.ember.service.gateway.trade;

import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.message.ShutdownRequestDecoder;
import lansaren.anvil.service.ReliableServiceInvoker;
import lansaren.anvil.util.CachedFactory;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.ember.message.trade.CustomAttribute;
import lansaren.ember.message.trade.CustomAttributeDecoder;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelEventDecoder;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRejectEventDecoder;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderNewEventDecoder;
import lansaren.ember.message.trade.OrderPendingCancelEvent;
import lansaren.ember.message.trade.OrderPendingCancelEventDecoder;
import lansaren.ember.message.trade.OrderPendingNewEvent;
import lansaren.ember.message.trade.OrderPendingNewEventDecoder;
import lansaren.ember.message.trade.OrderPendingReplaceEvent;
import lansaren.ember.message.trade.OrderPendingReplaceEventDecoder;
import lansaren.ember.message.trade.OrderRejectEvent;
import lansaren.ember.message.trade.OrderRejectEventDecoder;
import lansaren.ember.message.trade.OrderReplaceEvent;
import lansaren.ember.message.trade.OrderReplaceEventDecoder;
import lansaren.ember.message.trade.OrderReplaceRejectEvent;
import lansaren.ember.message.trade.OrderReplaceRejectEventDecoder;
import lansaren.ember.message.trade.OrderRestateEvent;
import lansaren.ember.message.trade.OrderRestateEventDecoder;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.OrderStatusEventDecoder;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCancelEventDecoder;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEventDecoder;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.message.trade.OrderTradeReportEventDecoder;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.message.trade.SessionStatusEventDecoder;
import lansaren.ember.message.trade.oms.PositionReport;
import lansaren.ember.message.trade.oms.PositionReportDecoder;
import lansaren.util.collections.generated.ObjectArrayList;

public class TradeGatewayInvoker extends ReliableServiceInvoker<TradeGateway> {

    /**
     * Shutdown requests and session status events are decoded without the shared attribute
     * storage.
     */
    protected final ShutdownRequestDecoder shutdownRequestDecoder = new ShutdownRequestDecoder();

    protected final SessionStatusEventDecoder sessionStatusEventDecoder = new SessionStatusEventDecoder();

    /**
     * One list and one decoder cache, both created with 16, serve every order event decoder below
     * rather than one pair per decoder.
     */
    protected final ObjectArrayList<CustomAttribute> attributes = new ObjectArrayList<>(16);
    /**
     * The constructor reference is how the cache obtains new CustomAttributeDecoder instances.
     */
    protected final CachedFactory<CustomAttributeDecoder> attributeDecoders = new CachedFactory<>(16,
        CustomAttributeDecoder::new);

    /**
     * Each order event decoder from here through orderRestateEventDecoder takes the same two
     * shared objects.
     */
    protected final OrderPendingNewEventDecoder orderPendingNewEventDecoder = new OrderPendingNewEventDecoder(
            attributes, attributeDecoders);
    protected final OrderNewEventDecoder orderNewEventDecoder = new OrderNewEventDecoder(attributes,
        attributeDecoders);
    protected final OrderRejectEventDecoder orderRejectEventDecoder = new OrderRejectEventDecoder(attributes,
        attributeDecoders);
    protected final OrderPendingCancelEventDecoder orderPendingCancelEventDecoder = new OrderPendingCancelEventDecoder(
            attributes, attributeDecoders);
    protected final OrderCancelEventDecoder orderCancelEventDecoder = new OrderCancelEventDecoder(attributes,
        attributeDecoders);
    protected final OrderCancelRejectEventDecoder orderCancelRejectEventDecoder = new OrderCancelRejectEventDecoder(
            attributes, attributeDecoders);
    protected final OrderPendingReplaceEventDecoder orderPendingReplaceEventDecoder = new OrderPendingReplaceEventDecoder(
            attributes, attributeDecoders);
    protected final OrderReplaceEventDecoder orderReplaceEventDecoder = new OrderReplaceEventDecoder(attributes,
        attributeDecoders);
    protected final OrderReplaceRejectEventDecoder orderReplaceRejectEventDecoder = new OrderReplaceRejectEventDecoder(
            attributes, attributeDecoders);
    protected final OrderTradeReportEventDecoder orderTradeReportEventDecoder = new OrderTradeReportEventDecoder(
            attributes, attributeDecoders);
    protected final OrderTradeCancelEventDecoder orderTradeCancelEventDecoder = new OrderTradeCancelEventDecoder(
            attributes, attributeDecoders);
    protected final OrderTradeCorrectEventDecoder orderTradeCorrectEventDecoder = new OrderTradeCorrectEventDecoder(
            attributes, attributeDecoders);
    protected final OrderStatusEventDecoder orderStatusEventDecoder = new OrderStatusEventDecoder(attributes,
        attributeDecoders);
    protected final OrderRestateEventDecoder orderRestateEventDecoder = new OrderRestateEventDecoder(attributes,
        attributeDecoders);
    /**
     * Position reports, like the session and shutdown messages, take no attribute storage.
     */
    protected final PositionReportDecoder positionReportDecoder = new PositionReportDecoder();

    /**
     * Only the default branch uses historical and length, passing them with the other arguments to
     * the superclass; each handled case decodes from buffer at offset alone. The gateway callback
     * runs inside this call, on whatever the decoder returned.
     */
    @Override
    public void invoke(boolean historical, int messageType, Buffer buffer, int offset, int length,
                       TradeGateway gateway) {

        // message type ids of the decoded messages
        switch (messageType) {
            // Type 2 is the one id here below 1000; all other cases are numbered from 1011 to
            // 1100.
            case 2: {
                ShutdownRequest shutdownRequest = shutdownRequestDecoder.decode(buffer, offset);
                gateway.onShutdownRequest(shutdownRequest);
                break;
            }
            // Ids 1011 to 1019 run without gaps through the order lifecycle events, from pending
            // new to replace reject, each with its own decoder and callback.
            case 1011: {
                OrderPendingNewEvent orderPendingNew = orderPendingNewEventDecoder.decode(buffer, offset);
                gateway.onOrderPendingNewEvent(orderPendingNew);
                break;
            }
            case 1012: {
                OrderNewEvent orderNew = orderNewEventDecoder.decode(buffer, offset);
                gateway.onOrderNewEvent(orderNew);
                break;
            }
            case 1013: {
                OrderRejectEvent orderReject = orderRejectEventDecoder.decode(buffer, offset);
                gateway.onOrderRejectEvent(orderReject);
                break;
            }
            case 1014: {
                OrderPendingCancelEvent orderPendingCancel = orderPendingCancelEventDecoder.decode(buffer, offset);
                gateway.onOrderPendingCancelEvent(orderPendingCancel);
                break;
            }
            case 1015: {
                OrderCancelEvent orderCancel = orderCancelEventDecoder.decode(buffer, offset);
                gateway.onOrderCancelEvent(orderCancel);
                break;
            }
            case 1016: {
                OrderCancelRejectEvent orderCancelReject = orderCancelRejectEventDecoder.decode(buffer, offset);
                gateway.onOrderCancelRejectEvent(orderCancelReject);
                break;
            }
            case 1017: {
                OrderPendingReplaceEvent orderPendingReplace = orderPendingReplaceEventDecoder.decode(buffer, offset);
                gateway.onOrderPendingReplaceEvent(orderPendingReplace);
                break;
            }
            case 1018: {
                OrderReplaceEvent orderReplace = orderReplaceEventDecoder.decode(buffer, offset);
                gateway.onOrderReplaceEvent(orderReplace);
                break;
            }
            case 1019: {
                OrderReplaceRejectEvent orderReplaceReject = orderReplaceRejectEventDecoder.decode(buffer, offset);
                gateway.onOrderReplaceRejectEvent(orderReplaceReject);
                break;
            }
            // 1020 has no case and falls to the default branch, as do 1024 and 1025 below.
            case 1021: {
                OrderTradeReportEvent tradeReport = orderTradeReportEventDecoder.decode(buffer, offset);
                gateway.onOrderTradeReportEvent(tradeReport);
                break;
            }
            case 1022: {
                OrderTradeCancelEvent tradeCancel = orderTradeCancelEventDecoder.decode(buffer, offset);
                gateway.onOrderTradeCancelEvent(tradeCancel);
                break;
            }
            case 1023: {
                OrderTradeCorrectEvent tradeCorrect = orderTradeCorrectEventDecoder.decode(buffer, offset);
                gateway.onOrderTradeCorrectEvent(tradeCorrect);
                break;
            }
            // Status and restate resume at 1026 and 1027 after the gap at 1024 and 1025.
            case 1026: {
                OrderStatusEvent orderStatus = orderStatusEventDecoder.decode(buffer, offset);
                gateway.onOrderStatusEvent(orderStatus);
                break;
            }
            case 1027: {
                OrderRestateEvent orderRestate = orderRestateEventDecoder.decode(buffer, offset);
                gateway.onOrderRestateEvent(orderRestate);
                break;
            }
            // 1051 is the only position message here and the only case that calls
            // onPositionReport.
            case 1051: {
                PositionReport positionReport = positionReportDecoder.decode(buffer, offset);
                gateway.onPositionReport(positionReport);
                break;
            }
            // 1100 uses the session status decoder, which was built without attribute storage.
            case 1100: {
                SessionStatusEvent sessionStatusEvent = sessionStatusEventDecoder.decode(buffer, offset);
                gateway.onSessionStatusEvent(sessionStatusEvent);
                break;
            }
            // Every id without a case, including the gaps in the 1000s, goes to
            // ReliableServiceInvoker with all the original arguments, historical and length
            // included.
            default: {
                super.invoke(historical, messageType, buffer, offset, length, gateway);
                break;
            }
        }
    }
}
