/*
 * Turns raw message-bus bytes into request objects. Each decode method passes the buffer and start
 * offset to the decoder for its message type. That decoder is built once and kept in a field, so
 * repeated calls reuse it instead of creating one per message. The seven order-related decoders
 * are all built with one shared attribute list and one shared attribute-decoder factory. The
 * position, risk and service decoders take no constructor arguments. The caller chooses the method
 * by message type; nothing here inspects the bytes to pick a decoder.
 */
package lansaren.ember.service.bus.ebit;

import lansaren.anvil.util.CachedFactory;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.ember.message.risk.KillSwitchRequest;
import lansaren.ember.message.risk.KillSwitchRequestDecoder;
import lansaren.ember.message.risk.RiskTableSnapshotRequest;
import lansaren.ember.message.risk.RiskTableSnapshotRequestDecoder;
import lansaren.ember.message.risk.RiskUpdateRequest;
import lansaren.ember.message.risk.RiskUpdateRequestDecoder;
import lansaren.ember.message.service.ServiceKillSwitchRequest;
import lansaren.ember.message.service.ServiceKillSwitchRequestDecoder;
import lansaren.ember.message.service.ServiceListRequest;
import lansaren.ember.message.service.ServiceListRequestDecoder;
import lansaren.ember.message.trade.CustomAttribute;
import lansaren.ember.message.trade.CustomAttributeDecoder;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderCancelRequestDecoder;
import lansaren.ember.message.trade.OrderMassCancelRequest;
import lansaren.ember.message.trade.OrderMassCancelRequestDecoder;
import lansaren.ember.message.trade.OrderMassStatusRequest;
import lansaren.ember.message.trade.OrderMassStatusRequestDecoder;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderNewRequestDecoder;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderReplaceRequestDecoder;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.OrderStatusRequestDecoder;
import lansaren.ember.message.trade.oms.OrderDiscardRequest;
import lansaren.ember.message.trade.oms.OrderDiscardRequestDecoder;
import lansaren.ember.message.trade.oms.PositionRequest;
import lansaren.ember.message.trade.oms.PositionRequestDecoder;
import lansaren.ember.message.trade.oms.PositionResetRequest;
import lansaren.ember.message.trade.oms.PositionResetRequestDecoder;
import lansaren.ember.message.trade.oms.PositionSnapshot;
import lansaren.ember.message.trade.oms.PositionSnapshotDecoder;
import lansaren.util.collections.generated.ObjectArrayList;

/**
 * All state lives in final fields created with the instance, and the order decoders are given the
 * same list and factory. Two order decodes running at once on one instance would therefore work on
 * the same objects, so keep each instance to a single thread.
 */
final class EbitMessageBusDecoder {

    /**
     * Custom attribute list passed to every order decoder below; all seven receive this same
     * reference.
     */
    private final ObjectArrayList<CustomAttribute> attributes = new ObjectArrayList<>(32);
    /**
     * Supplies CustomAttributeDecoder instances through the CustomAttributeDecoder::new
     * constructor reference; like the list above, the same reference goes to each order decoder.
     */
    private final CachedFactory<CustomAttributeDecoder> attributeDecoders = new CachedFactory<>(32, CustomAttributeDecoder::new);

    /**
     * Each order decoder takes attributes and attributeDecoders in its constructor. Java runs
     * field initialisers in textual order, so those two fields must stay declared above this line;
     * moved below, they would still be null when these constructors run.
     */
    private final OrderNewRequestDecoder orderNewRequestDecoder = new OrderNewRequestDecoder(attributes, attributeDecoders);
    private final OrderCancelRequestDecoder orderCancelRequestDecoder = new OrderCancelRequestDecoder(attributes, attributeDecoders);
    private final OrderReplaceRequestDecoder orderReplaceRequestDecoder = new OrderReplaceRequestDecoder(attributes, attributeDecoders);
    private final OrderStatusRequestDecoder orderStatusRequestDecoder = new OrderStatusRequestDecoder(attributes, attributeDecoders);
    private final OrderDiscardRequestDecoder orderDiscardRequestDecoder = new OrderDiscardRequestDecoder(attributes, attributeDecoders);
    private final OrderMassCancelRequestDecoder orderMassCancelRequestDecoder = new OrderMassCancelRequestDecoder(attributes, attributeDecoders);
    private final OrderMassStatusRequestDecoder orderMassStatusRequestDecoder = new OrderMassStatusRequestDecoder(attributes, attributeDecoders);
    /**
     * The position decoders are built without the shared attribute state, so they do not interact
     * with the order decoders.
     */
    private final PositionRequestDecoder positionRequestDecoder = new PositionRequestDecoder();
    private final PositionSnapshotDecoder positionSnapshotDecoder = new PositionSnapshotDecoder();
    private final PositionResetRequestDecoder positionResetDecoder = new PositionResetRequestDecoder();

    /**
     * The risk and service decoders are also built with no arguments and share nothing with each
     * other.
     */
    private final RiskUpdateRequestDecoder riskUpdateRequestDecoder = new RiskUpdateRequestDecoder();
    private final RiskTableSnapshotRequestDecoder riskTableSnapshotRequestDecoder = new RiskTableSnapshotRequestDecoder();
    private final KillSwitchRequestDecoder killSwitchRequestDecoder = new KillSwitchRequestDecoder();
    private final ServiceKillSwitchRequestDecoder serviceKillSwitchRequestDecoder = new ServiceKillSwitchRequestDecoder();
    private final ServiceListRequestDecoder serviceListRequestDecoder = new ServiceListRequestDecoder();

    /**
     * Decoding starts at offset in buffer. The returned object comes straight from the field's
     * decoder, so that decoder decides whether each call gives a new object or a reused one. Check
     * it before keeping a result across calls.
     */
    public OrderNewRequest decodeOrderNewRequest(Buffer buffer, int offset, int length) {
        return orderNewRequestDecoder.decode(buffer, offset);
    }

    public OrderCancelRequest decodeOrderCancelRequest(Buffer buffer, int offset, int length) {
        return orderCancelRequestDecoder.decode(buffer, offset);
    }

    public OrderReplaceRequest decodeOrderReplaceRequest(Buffer buffer, int offset, int length) {
        return orderReplaceRequestDecoder.decode(buffer, offset);
    }

    public OrderStatusRequest decodeOrderStatusRequest(Buffer buffer, int offset, int length) {
        return orderStatusRequestDecoder.decode(buffer, offset);
    }

    public OrderDiscardRequest decodeOrderDiscardRequest(Buffer buffer, int offset, int length) {
        return orderDiscardRequestDecoder.decode(buffer, offset);
    }

    public OrderMassCancelRequest decodeOrderMassCancelRequest(Buffer buffer, int offset, int length) {
        return orderMassCancelRequestDecoder.decode(buffer, offset);
    }

    public OrderMassStatusRequest decodeOrderMassStatusRequest(Buffer buffer, int offset, int length) {
        return orderMassStatusRequestDecoder.decode(buffer, offset);
    }

    /**
     * Works like the order methods: only buffer and offset are passed on.
     */
    public PositionRequest decodePositionRequest(Buffer buffer, int offset, int length) {
        return positionRequestDecoder.decode(buffer, offset);
    }

    public PositionSnapshot decodePositionSnapshot(Buffer buffer, int offset, int length) {
        return positionSnapshotDecoder.decode(buffer, offset);
    }

    public PositionResetRequest decodePositionResetRequest(Buffer buffer, int offset, int length) {
        return positionResetDecoder.decode(buffer, offset);
    }

    public RiskUpdateRequest decodeRiskUpdateRequest(Buffer buffer, int offset, int length) {
        return riskUpdateRequestDecoder.decode(buffer, offset);
    }

    public RiskTableSnapshotRequest decodeRiskTableSnapshotRequest(Buffer buffer, int offset, int length) {
        return riskTableSnapshotRequestDecoder.decode(buffer, offset);
    }

    /**
     * The kill-switch request has its own decoder, separate from the service-level kill-switch
     * decoder used by the method after it.
     */
    public KillSwitchRequest decodeKillSwitchRequest(Buffer buffer, int offset, int length) {
        return killSwitchRequestDecoder.decode(buffer, offset);
    }

    public ServiceKillSwitchRequest decodeServiceKillSwitchRequest(Buffer buffer, int offset, int length) {
        return serviceKillSwitchRequestDecoder.decode(buffer, offset);
    }

    /**
     * Last of fifteen entry points, matching the fifteen decoder fields one to one; a new message
     * type needs both a new field and a new method of this shape.
     */
    public ServiceListRequest decodeServiceListRequest(Buffer buffer, int offset, int length) {
        return serviceListRequestDecoder.decode(buffer, offset);
    }
}
