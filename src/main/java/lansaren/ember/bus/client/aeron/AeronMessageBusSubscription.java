/*
 * Pulls order events from one Aeron subscription and hands each one, decoded, to the handler given
 * to poll. poll stores the handler in a field and lets Aeron feed fragments through the assembler,
 * which joins split messages and calls onMessage once per whole message. onMessage checks the
 * version, wraps the bytes without copying, and picks a decoder by message type. Decoders reuse
 * their message objects and share one attribute list, so an event stays valid only until the next
 * message is decoded.
 */
package lansaren.ember.bus.client.aeron;

import lansaren.anvil.util.CachedFactory;
import lansaren.anvil.util.buffer.UnsafeBuffer;
import lansaren.ember.bus.client.api.Subscription;
import lansaren.ember.message.trade.CustomAttribute;
import lansaren.ember.message.trade.CustomAttributeDecoder;
import lansaren.ember.message.trade.OrderCancelEventDecoder;
import lansaren.ember.message.trade.OrderCancelRejectEventDecoder;
import lansaren.ember.message.trade.OrderNewEventDecoder;
import lansaren.ember.message.trade.OrderPendingCancelEventDecoder;
import lansaren.ember.message.trade.OrderPendingNewEventDecoder;
import lansaren.ember.message.trade.OrderPendingReplaceEventDecoder;
import lansaren.ember.message.trade.OrderRejectEventDecoder;
import lansaren.ember.message.trade.OrderReplaceEventDecoder;
import lansaren.ember.message.trade.OrderReplaceRejectEventDecoder;
import lansaren.ember.message.trade.OrderRestateEventDecoder;
import lansaren.ember.message.trade.OrderStatusEventDecoder;
import lansaren.ember.message.trade.OrderTradeCancelEventDecoder;
import lansaren.ember.message.trade.OrderTradeCorrectEventDecoder;
import lansaren.ember.message.trade.OrderTradeReportEventDecoder;
import lansaren.ember.service.OrderEventHandler;
import lansaren.util.collections.generated.ObjectArrayList;

import io.aeron.FragmentAssembler;
import io.aeron.logbuffer.Header;

import org.agrona.DirectBuffer;

/**
 * The order events of the Aeron message bus: each message carries (version 24 << 32 | message type) as its reserved
 * value, as AeronMessageBusSender writes it; other messages and versions are passed over.
 */
public final class AeronMessageBusSubscription implements Subscription {

    /**
     * Shared by every decoder below: getList clears and refills this one list for each message, so
     * the custom attributes of an earlier event are gone once the next is decoded; the attribute
     * decoder factory on the next line is shared the same way.
     */
    private final ObjectArrayList<CustomAttribute> attributes = new ObjectArrayList<>(16);
    private final CachedFactory<CustomAttributeDecoder> attributeDecoders = new CachedFactory<>(16, CustomAttributeDecoder::new);
    /**
     * One decoder per message type; each decode fills and returns the same message object of that
     * decoder.
     */
    private final OrderPendingNewEventDecoder pendingNew = new OrderPendingNewEventDecoder(attributes, attributeDecoders);
    private final OrderNewEventDecoder orderNew = new OrderNewEventDecoder(attributes, attributeDecoders);
    private final OrderRejectEventDecoder reject = new OrderRejectEventDecoder(attributes, attributeDecoders);
    private final OrderPendingCancelEventDecoder pendingCancel = new OrderPendingCancelEventDecoder(attributes, attributeDecoders);
    private final OrderCancelEventDecoder cancel = new OrderCancelEventDecoder(attributes, attributeDecoders);
    private final OrderCancelRejectEventDecoder cancelReject = new OrderCancelRejectEventDecoder(attributes, attributeDecoders);
    private final OrderPendingReplaceEventDecoder pendingReplace = new OrderPendingReplaceEventDecoder(attributes, attributeDecoders);
    private final OrderReplaceEventDecoder replace = new OrderReplaceEventDecoder(attributes, attributeDecoders);
    private final OrderReplaceRejectEventDecoder replaceReject = new OrderReplaceRejectEventDecoder(attributes, attributeDecoders);
    private final OrderTradeReportEventDecoder tradeReport = new OrderTradeReportEventDecoder(attributes, attributeDecoders);
    private final OrderTradeCancelEventDecoder tradeCancel = new OrderTradeCancelEventDecoder(attributes, attributeDecoders);
    private final OrderTradeCorrectEventDecoder tradeCorrect = new OrderTradeCorrectEventDecoder(attributes, attributeDecoders);
    private final OrderStatusEventDecoder status = new OrderStatusEventDecoder(attributes, attributeDecoders);
    private final OrderRestateEventDecoder restate = new OrderRestateEventDecoder(attributes, attributeDecoders);

    /**
     * Reused view onto the current message; it starts empty and onMessage re-points it at each
     * message, so nothing is copied.
     */
    private final UnsafeBuffer wrapper = new UnsafeBuffer(0L, 0);
    /**
     * Built once with a method reference to onMessage; the direct flag asks Aeron for an off-heap
     * reassembly buffer, so addressOffset in onMessage is a raw address for joined messages too.
     */
    private final FragmentAssembler assembler = new FragmentAssembler(this::onMessage, 0, true);
    private final io.aeron.Subscription subscription;
    /**
     * Set by each poll and read by onMessage during that poll; null until the first poll, though
     * onMessage only runs inside one.
     */
    private OrderEventHandler subscriber;

    public AeronMessageBusSubscription(io.aeron.Subscription subscription) {
        this.subscription = subscription;
    }

    /**
     * Returns the fragment count Aeron reports, which limit caps; the fragments of a split message
     * each count, so fewer events than the count may reach the handler.
     */
    @Override
    public int poll(OrderEventHandler subscriber, int limit) {
        this.subscriber = subscriber;
        return subscription.poll(assembler, limit);
    }

    private void onMessage(DirectBuffer buffer, int offset, int length, Header header) {
        // High 32 bits carry the version, low 32 bits the message type: (24L << 32) | 1012 gives
        // version 24 and type 1012, which goes to onOrderNewEvent.
        long messageHeader = header.reservedValue();
        if ((int) (messageHeader >>> 32) != 24)
            return;
        // Points the wrapper at the message bytes in place, so each decode reads from offset 0 of
        // this view; the handler must not keep the view or the event past its call.
        wrapper.wrap(buffer.addressOffset() + offset, length);
        switch ((int) messageHeader) {
            case 1011: subscriber.onOrderPendingNewEvent(pendingNew.decode(wrapper, 0)); break;
            case 1012: subscriber.onOrderNewEvent(orderNew.decode(wrapper, 0)); break;
            case 1013: subscriber.onOrderRejectEvent(reject.decode(wrapper, 0)); break;
            case 1014: subscriber.onOrderPendingCancelEvent(pendingCancel.decode(wrapper, 0)); break;
            case 1015: subscriber.onOrderCancelEvent(cancel.decode(wrapper, 0)); break;
            case 1016: subscriber.onOrderCancelRejectEvent(cancelReject.decode(wrapper, 0)); break;
            case 1017: subscriber.onOrderPendingReplaceEvent(pendingReplace.decode(wrapper, 0)); break;
            case 1018: subscriber.onOrderReplaceEvent(replace.decode(wrapper, 0)); break;
            case 1019: subscriber.onOrderReplaceRejectEvent(replaceReject.decode(wrapper, 0)); break;
            case 1021: subscriber.onOrderTradeReportEvent(tradeReport.decode(wrapper, 0)); break;
            case 1022: subscriber.onOrderTradeCancelEvent(tradeCancel.decode(wrapper, 0)); break;
            case 1023: subscriber.onOrderTradeCorrectEvent(tradeCorrect.decode(wrapper, 0)); break;
            case 1026: subscriber.onOrderStatusEvent(status.decode(wrapper, 0)); break;
            case 1027: subscriber.onOrderRestateEvent(restate.decode(wrapper, 0)); break;
            // Unknown types, including numbers that fall between the listed ones, are dropped
            // silently.
            default: break;
        }
    }
}
