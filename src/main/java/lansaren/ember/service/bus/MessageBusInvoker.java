/*
 * Turns raw bus messages back into typed calls on a MessageBusService. invoke reads the integer
 * message type and picks the decoder held in the matching field. It decodes the bytes at the given
 * offset, casts the result and calls the one handler method for that type on the target. Every
 * decoder is built once per invoker and reused for each message, not created per call. Message
 * types without a case here are handed unchanged to ReliableServiceInvoker.invoke.
 * MessageBusWorker creates one invoker for each worker it builds.
 */
package lansaren.ember.service.bus;

import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.message.ShutdownRequestDecoder;
import lansaren.anvil.service.ReliableServiceInvoker;
import lansaren.anvil.util.CachedFactory;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.ember.message.risk.KillSwitchEventDecoder;
import lansaren.ember.message.risk.MutableKillSwitchEvent;
import lansaren.ember.message.risk.MutableRiskTableSnapshotResponse;
import lansaren.ember.message.risk.MutableRiskUpdateResponse;
import lansaren.ember.message.risk.RiskTableSnapshotResponseDecoder;
import lansaren.ember.message.risk.RiskUpdateResponseDecoder;
import lansaren.ember.message.service.MutableServiceListResponse;
import lansaren.ember.message.service.ServiceListResponseDecoder;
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

public class MessageBusInvoker extends ReliableServiceInvoker<MessageBusService> {

    /**
     * Decodes message type 2. This is the only case whose message class comes from the anvil
     * package rather than ember.
     */
    protected final ShutdownRequestDecoder shutdownRequestDecoder = new ShutdownRequestDecoder();

    /**
     * Scratch list of custom attributes, with initial capacity 16, shared by all fourteen order
     * event decoders below. Because the same list instance goes to each of them, changing it
     * affects every order event case in invoke.
     */
    protected final ObjectArrayList<CustomAttribute>                        attributes          = new ObjectArrayList<>(16);
    /**
     * Cache of CustomAttributeDecoder instances, given the constructor reference
     * CustomAttributeDecoder::new and a size of 16. It is shared by the same fourteen order
     * decoders as the attributes list.
     */
    protected final CachedFactory<CustomAttributeDecoder>                   attributeDecoders   = new CachedFactory<>(16, CustomAttributeDecoder::new);

    /**
     * Each order event decoder is built with the two shared fields above, and Java runs field
     * initialisers in declaration order. Declaring these before attributes or attributeDecoders
     * would hand the decoders null.
     */
    protected final OrderPendingNewEventDecoder                             orderPendingNewEventDecoder = new OrderPendingNewEventDecoder(attributes, attributeDecoders);
    protected final OrderNewEventDecoder                                    orderNewEventDecoder        = new OrderNewEventDecoder(attributes, attributeDecoders);
    protected final OrderRejectEventDecoder                                 orderRejectEventDecoder     = new OrderRejectEventDecoder(attributes, attributeDecoders);
    protected final OrderPendingCancelEventDecoder                          orderPendingCancelEventDecoder = new OrderPendingCancelEventDecoder(attributes, attributeDecoders);
    protected final OrderCancelEventDecoder                                 orderCancelEventDecoder     = new OrderCancelEventDecoder(attributes, attributeDecoders);
    protected final OrderCancelRejectEventDecoder                           orderCancelRejectEventDecoder = new OrderCancelRejectEventDecoder(attributes, attributeDecoders);
    protected final OrderPendingReplaceEventDecoder                         orderPendingReplaceEventDecoder = new OrderPendingReplaceEventDecoder(attributes, attributeDecoders);
    protected final OrderReplaceEventDecoder                                orderReplaceEventDecoder    = new OrderReplaceEventDecoder(attributes, attributeDecoders);
    protected final OrderReplaceRejectEventDecoder                          orderReplaceRejectEventDecoder = new OrderReplaceRejectEventDecoder(attributes, attributeDecoders);
    protected final OrderTradeReportEventDecoder                            orderTradeReportEventDecoder    = new OrderTradeReportEventDecoder(attributes, attributeDecoders);
    protected final OrderTradeCancelEventDecoder                            orderTradeCancelEventDecoder = new OrderTradeCancelEventDecoder(attributes, attributeDecoders);
    protected final OrderTradeCorrectEventDecoder                           orderTradeCorrectEventDecoder = new OrderTradeCorrectEventDecoder(attributes, attributeDecoders);
    protected final OrderStatusEventDecoder                                 orderStatusEventDecoder = new OrderStatusEventDecoder(attributes, attributeDecoders);
    protected final OrderRestateEventDecoder                                orderRestateEventDecoder = new OrderRestateEventDecoder(attributes, attributeDecoders);

    /**
     * These decoders take no constructor arguments and do not share the attribute list or cache:
     * session, position, risk, kill switch and service list.
     */
    protected final SessionStatusEventDecoder       sessionStatusEventDecoder = new SessionStatusEventDecoder();
    protected final PositionReportDecoder           positionReportDecoder = new PositionReportDecoder();

    protected final RiskUpdateResponseDecoder riskUpdateResponseDecoder = new RiskUpdateResponseDecoder();
    protected final RiskTableSnapshotResponseDecoder riskTableSnapshotResponseDecoder = new RiskTableSnapshotResponseDecoder();
    protected final KillSwitchEventDecoder killSwitchEventDecoder = new KillSwitchEventDecoder();
    protected final ServiceListResponseDecoder serviceListResponseDecoder = new ServiceListResponseDecoder();

    /**
     * The known cases use only messageType, buffer, offset and bus; historical and length are used
     * only in the default branch. For example, messageType 1021 selects
     * orderTradeReportEventDecoder, decodes at offset, casts to OrderTradeReportEvent and calls
     * bus.onOrderTradeReportEvent with the result.
     */
    @Override
    public void invoke(boolean historical, int messageType, Buffer buffer, int offset, int length, MessageBusService bus) {
        // Case order does not matter in a switch on an int, so 1068 placed after 1100 still
        // matches the same way. Adding a type needs a decoder field and a case with a distinct
        // constant, because a duplicate case label will not compile.
        switch (messageType) {
            case 2: {
                // Each cast relies on the decoder returning the class named in its case. A
                // mismatch throws ClassCastException before the handler is called.
                ShutdownRequest shutdownRequest = (ShutdownRequest) shutdownRequestDecoder.decode(buffer, offset);
                bus.onShutdownRequest(shutdownRequest);
                break;
            }
            // Codes 1011 to 1019 map one to one onto pending new, new, reject, pending cancel,
            // cancel, cancel reject, pending replace, replace and replace reject. Code 1020 has no
            // case and reaches the default branch.
            case 1011: {
                OrderPendingNewEvent orderPendingNew = (OrderPendingNewEvent) orderPendingNewEventDecoder.decode(buffer, offset);
                bus.onOrderPendingNewEvent(orderPendingNew);
                break;
            }
            case 1012: {
                OrderNewEvent orderNew = (OrderNewEvent) orderNewEventDecoder.decode(buffer, offset);
                bus.onOrderNewEvent(orderNew);
                break;
            }
            case 1013: {
                OrderRejectEvent orderReject = (OrderRejectEvent) orderRejectEventDecoder.decode(buffer, offset);
                bus.onOrderRejectEvent(orderReject);
                break;
            }
            case 1014: {
                OrderPendingCancelEvent orderPendingCancel = (OrderPendingCancelEvent) orderPendingCancelEventDecoder.decode(buffer, offset);
                bus.onOrderPendingCancelEvent(orderPendingCancel);
                break;
            }
            case 1015: {
                OrderCancelEvent orderCancel = (OrderCancelEvent) orderCancelEventDecoder.decode(buffer, offset);
                bus.onOrderCancelEvent(orderCancel);
                break;
            }
            case 1016: {
                OrderCancelRejectEvent orderCancelReject = (OrderCancelRejectEvent) orderCancelRejectEventDecoder.decode(buffer, offset);
                bus.onOrderCancelRejectEvent(orderCancelReject);
                break;
            }
            case 1017: {
                OrderPendingReplaceEvent orderPendingReplace = (OrderPendingReplaceEvent) orderPendingReplaceEventDecoder.decode(buffer, offset);
                bus.onOrderPendingReplaceEvent(orderPendingReplace);
                break;
            }
            case 1018: {
                OrderReplaceEvent orderReplace = (OrderReplaceEvent) orderReplaceEventDecoder.decode(buffer, offset);
                bus.onOrderReplaceEvent(orderReplace);
                break;
            }
            case 1019: {
                OrderReplaceRejectEvent orderReplaceReject = (OrderReplaceRejectEvent) orderReplaceRejectEventDecoder.decode(buffer, offset);
                bus.onOrderReplaceRejectEvent(orderReplaceReject);
                break;
            }
            // Trade events use 1021 to 1023; 1024 and 1025 are not matched here and fall to the
            // default branch.
            case 1021: {
                OrderTradeReportEvent tradeReport = (OrderTradeReportEvent) orderTradeReportEventDecoder.decode(buffer, offset);
                bus.onOrderTradeReportEvent(tradeReport);
                break;
            }
            case 1022: {
                OrderTradeCancelEvent tradeCancel = (OrderTradeCancelEvent) orderTradeCancelEventDecoder.decode(buffer, offset);
                bus.onOrderTradeCancelEvent(tradeCancel);
                break;
            }
            case 1023: {
                OrderTradeCorrectEvent tradeCorrect = (OrderTradeCorrectEvent) orderTradeCorrectEventDecoder.decode(buffer, offset);
                bus.onOrderTradeCorrectEvent(tradeCorrect);
                break;
            }
            case 1026: {
                OrderStatusEvent orderStatus = (OrderStatusEvent) orderStatusEventDecoder.decode(buffer, offset);
                bus.onOrderStatusEvent(orderStatus);
                break;
            }
            case 1027: {
                OrderRestateEvent orderRestate = (OrderRestateEvent) orderRestateEventDecoder.decode(buffer, offset);
                bus.onOrderRestateEvent(orderRestate);
                break;
            }
            // The kill switch, risk update, risk table snapshot and service list cases cast to the
            // Mutable message classes. The order, session and position cases cast to the plain
            // message types. Each handler receives whichever type is cast here.
            case 1031: {
                MutableKillSwitchEvent killSwitchEvent = (MutableKillSwitchEvent) killSwitchEventDecoder.decode(buffer, offset);
                bus.onKillSwitchEvent(killSwitchEvent);
                break;
            }
            case 1051: {
                PositionReport positionReport = (PositionReport) positionReportDecoder.decode(buffer, offset);
                bus.onPositionReport(positionReport);
                break;
            }
            case 1061: {
                MutableRiskUpdateResponse riskUpdateResponse = (MutableRiskUpdateResponse) riskUpdateResponseDecoder.decode(buffer, offset);
                bus.onRiskUpdateResponse(riskUpdateResponse);
                break;
            }
            case 1071: {
                MutableRiskTableSnapshotResponse riskTableResponse = (MutableRiskTableSnapshotResponse) riskTableSnapshotResponseDecoder.decode(buffer, offset);
                bus.onRiskTableSnapshotResponse(riskTableResponse);
                break;
            }
            case 1100: {
                SessionStatusEvent sessionStatusEvent = (SessionStatusEvent) sessionStatusEventDecoder.decode(buffer, offset);
                bus.onSessionStatusEvent(sessionStatusEvent);
                break;
            }
            case 1068: {
                MutableServiceListResponse serviceListResponse = (MutableServiceListResponse) serviceListResponseDecoder.decode(buffer, offset);
                bus.onServiceListResponse(serviceListResponse);
                break;
            }
            // Any other type goes to ReliableServiceInvoker.invoke with every original argument,
            // including historical and length. That covers 1020, 1024, 1025 and any code below
            // 1011 other than 2.
            default:
                super.invoke(historical, messageType, buffer, offset, length, bus);
        }
    }
}
