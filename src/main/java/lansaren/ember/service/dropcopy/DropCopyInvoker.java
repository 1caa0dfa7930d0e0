/*
 * Turns raw messages read from a queue buffer back into order events and hands each one to the
 * matching handler on a DropCopy. The switch picks a decoder by numeric message type, decodes from
 * the buffer at the given offset, and calls the handler of the same event kind. Type codes not
 * listed fall through to the superclass invoke with every argument unchanged. All fourteen
 * decoders are built once per invoker around one shared attribute list and one shared
 * attribute-decoder factory, and are reused for every message.
 */
package lansaren.ember.service.dropcopy;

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
import lansaren.util.collections.generated.ObjectArrayList;

public class DropCopyInvoker extends ReliableServiceInvoker<DropCopy> {

    /**
     * One list, initial capacity 16, handed to every decoder below. All decoders on this invoker
     * therefore work against the same list object, so calls to invoke on one instance from more
     * than one thread at a time would touch the same list.
     */
    protected final ObjectArrayList<CustomAttribute> attributes = new ObjectArrayList<>(16);
    /**
     * Cache of attribute decoders, sized 16 and filled through the CustomAttributeDecoder
     * constructor. Like the list above, it is one instance shared by all event decoders of this
     * invoker.
     */
    protected final CachedFactory<CustomAttributeDecoder> attributeDecoders = new CachedFactory<>(16, CustomAttributeDecoder::new);

    /**
     * Each decoder is a final field created with the invoker and reused for every message of its
     * type; none is created per call.
     */
    protected final OrderPendingNewEventDecoder orderPendingNewEventDecoder = new OrderPendingNewEventDecoder(attributes, attributeDecoders);
    protected final OrderNewEventDecoder orderNewEventDecoder = new OrderNewEventDecoder(attributes, attributeDecoders);
    protected final OrderRejectEventDecoder orderRejectEventDecoder = new OrderRejectEventDecoder(attributes, attributeDecoders);
    protected final OrderPendingCancelEventDecoder orderPendingCancelEventDecoder = new OrderPendingCancelEventDecoder(attributes, attributeDecoders);
    protected final OrderCancelEventDecoder orderCancelEventDecoder = new OrderCancelEventDecoder(attributes, attributeDecoders);
    protected final OrderCancelRejectEventDecoder orderCancelRejectEventDecoder = new OrderCancelRejectEventDecoder(attributes, attributeDecoders);
    protected final OrderPendingReplaceEventDecoder orderPendingReplaceEventDecoder = new OrderPendingReplaceEventDecoder(attributes, attributeDecoders);
    protected final OrderReplaceEventDecoder orderReplaceEventDecoder = new OrderReplaceEventDecoder(attributes, attributeDecoders);
    protected final OrderReplaceRejectEventDecoder orderReplaceRejectEventDecoder = new OrderReplaceRejectEventDecoder(attributes, attributeDecoders);
    protected final OrderTradeReportEventDecoder orderTradeReportEventDecoder = new OrderTradeReportEventDecoder(attributes, attributeDecoders);
    protected final OrderTradeCancelEventDecoder orderTradeCancelEventDecoder = new OrderTradeCancelEventDecoder(attributes, attributeDecoders);
    protected final OrderTradeCorrectEventDecoder orderTradeCorrectEventDecoder = new OrderTradeCorrectEventDecoder(attributes, attributeDecoders);
    protected final OrderStatusEventDecoder orderStatusEventDecoder = new OrderStatusEventDecoder(attributes, attributeDecoders);
    protected final OrderRestateEventDecoder orderRestateEventDecoder = new OrderRestateEventDecoder(attributes, attributeDecoders);

    /**
     * Decodes the specified message and invokes the corresponding event handler
     * on the target drop copy.
     *
     * @param historical true if incoming message is historical
     * @param messageType message type
     * @param buffer receipt buffer
     * @param offset offset
     * @param length length
     * @param dropCopy the drop copy to dispatch message
     */
    @Override
    public void invoke(boolean historical, int messageType, Buffer buffer, int offset, int length, DropCopy dropCopy) {
        // Handled codes are 1011 to 1019, 1021 to 1023, 1026 and 1027. Codes in the gaps fall to
        // default. For example, 1020, 1024 and 1025 are not matched here and reach super.invoke,
        // as does any code below 1011 or above 1027.
        switch (messageType) {
            case 1011: {
                // Decoders get only the buffer and offset; length is not passed to them and is
                // used only on the default path. The historical flag is likewise ignored for
                // handled types, so historical and live messages are dispatched the same way.
                final OrderPendingNewEvent orderPendingNew = orderPendingNewEventDecoder.decode(buffer, offset);

                // The decoded event goes straight to the target with no filtering here; filtering
                // and leader checks happen on the publishing side before encoding.
                dropCopy.onOrderPendingNewEvent(orderPendingNew);
                break;
            }
            case 1012: {
                final OrderNewEvent orderNew = orderNewEventDecoder.decode(buffer, offset);

                dropCopy.onOrderNewEvent(orderNew);
                break;
            }
            case 1013: {
                final OrderRejectEvent orderReject = orderRejectEventDecoder.decode(buffer, offset);

                dropCopy.onOrderRejectEvent(orderReject);
                break;
            }
            case 1014: {
                final OrderPendingCancelEvent orderPendingCancel = orderPendingCancelEventDecoder.decode(buffer, offset);

                dropCopy.onOrderPendingCancelEvent(orderPendingCancel);
                break;
            }
            case 1015: {
                final OrderCancelEvent orderCancel = orderCancelEventDecoder.decode(buffer, offset);

                dropCopy.onOrderCancelEvent(orderCancel);
                break;
            }
            case 1016: {
                final OrderCancelRejectEvent orderCancelReject = orderCancelRejectEventDecoder.decode(buffer, offset);

                dropCopy.onOrderCancelRejectEvent(orderCancelReject);
                break;
            }
            case 1017: {
                final OrderPendingReplaceEvent orderPendingReplace = orderPendingReplaceEventDecoder.decode(buffer, offset);

                dropCopy.onOrderPendingReplaceEvent(orderPendingReplace);
                break;
            }
            case 1018: {
                final OrderReplaceEvent orderReplace = orderReplaceEventDecoder.decode(buffer, offset);

                dropCopy.onOrderReplaceEvent(orderReplace);
                break;
            }
            case 1019: {
                final OrderReplaceRejectEvent orderReplaceReject = orderReplaceRejectEventDecoder.decode(buffer, offset);

                dropCopy.onOrderReplaceRejectEvent(orderReplaceReject);
                break;
            }
            // Numbering skips 1020, so trade events start at 1021. Adding a new type means adding
            // a case here and a matching encoder on the proxy side with the same code.
            case 1021: {
                final OrderTradeReportEvent tradeReport = orderTradeReportEventDecoder.decode(buffer, offset);

                dropCopy.onOrderTradeReportEvent(tradeReport);
                break;
            }
            case 1022: {
                final OrderTradeCancelEvent tradeCancel = orderTradeCancelEventDecoder.decode(buffer, offset);

                dropCopy.onOrderTradeCancelEvent(tradeCancel);
                break;
            }
            case 1023: {
                final OrderTradeCorrectEvent tradeCorrect = orderTradeCorrectEventDecoder.decode(buffer, offset);

                dropCopy.onOrderTradeCorrectEvent(tradeCorrect);
                break;
            }
            // 1024 and 1025 are not handled in this switch; 1026 and 1027 follow directly after
            // the trade cases.
            case 1026: {
                final OrderStatusEvent orderStatus = orderStatusEventDecoder.decode(buffer, offset);

                dropCopy.onOrderStatusEvent(orderStatus);
                break;
            }
            case 1027: {
                final OrderRestateEvent orderRestate = orderRestateEventDecoder.decode(buffer, offset);

                dropCopy.onOrderRestateEvent(orderRestate);
                break;
            }
            // Unknown types are not an error here; whatever the superclass does with them applies,
            // including any message types the base invoker itself understands.
            default:
                super.invoke(historical, messageType, buffer, offset, length, dropCopy);
                break;
        }
    }
}
