/*
 * Receives application messages from an ebit gateway session and turns each one into a call on the
 * Ember service. onAppMessage first checks that the session's application flags allow publishing.
 * dispatch then picks a decoder method by message type id and hands the decoded request to the
 * matching Ember handler. Any failure in either step, including an unknown type, ends in a logged
 * warning and a disconnect, so one bad message closes the whole session instead of being skipped.
 */
package lansaren.ember.service.bus.ebit;

import lansaren.anvil.util.buffer.Buffer;
import lansaren.ebit.gateway.session.Session;
import lansaren.ebit.gateway.session.SessionContext;
import lansaren.ember.bus.client.ebit.EbitMessageBusProtocol;
import lansaren.ember.message.risk.KillSwitchRequest;
import lansaren.ember.message.risk.RiskTableSnapshotRequest;
import lansaren.ember.message.risk.RiskUpdateRequest;
import lansaren.ember.message.service.ServiceKillSwitchRequest;
import lansaren.ember.message.service.ServiceListRequest;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderMassCancelRequest;
import lansaren.ember.message.trade.OrderMassStatusRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.oms.OrderDiscardRequest;
import lansaren.ember.message.trade.oms.PositionRequest;
import lansaren.ember.message.trade.oms.PositionResetRequest;
import lansaren.ember.message.trade.oms.PositionSnapshot;
import lansaren.ember.service.Ember;

/**
 * One instance per gateway connection; the decoder is supplied by the caller rather than created
 * here.
 */
final class EbitMessageBusSession extends Session {
    private final EbitMessageBusDecoder decoder;
    private final Ember ember;

    /**
     * applicationFlags comes from the client's logon and goes into an inherited field. verify
     * reads it on every message, so it must be set before any app message arrives.
     */
    public EbitMessageBusSession(SessionContext context, EbitMessageBusDecoder decoder, Ember ember, int applicationFlags) {
        super(context);
        this.decoder = decoder;
        this.ember = ember;
        this.applicationFlags = applicationFlags;
    }

    /**
     * verify runs before dispatch, so a non-publication session never reaches the decoder or
     * Ember. The catch covers Throwable, not only Exception, so decode errors, handler errors and
     * the unsupported-type exception all log the gateway name with the cause and then disconnect;
     * nothing is rethrown to the gateway.
     */
    @Override
    protected void onAppMessage(int type, Buffer body, int offset, int length) {
        try {
            verify();

            dispatch(type, body, offset, length);
        } catch (Throwable e) {
            LOG.warn("%s. Can't handle app message: %s").with(gatewayName).with(e);
            disconnect();
        }
    }

    /**
     * Throws when the publication bit is absent from applicationFlags; onAppMessage catches that
     * and turns it into a disconnect.
     */
    private void verify() {
        if (!EbitMessageBusProtocol.isPublication(applicationFlags))
            throw new IllegalArgumentException("Session is not publication, it must not send app messages");
    }

    /**
     * Each case decodes the range of length bytes from offset in body with its type-specific
     * decoder method and passes the result straight to one Ember handler. Case order does not
     * matter because the ids are distinct; for example, type 1002 decodes an OrderCancelRequest
     * and calls onCancelOrderRequest.
     */
    private void dispatch(int type, Buffer body, int offset, int length) {
        // case labels are message type ids
        switch (type) {
            case 1001:
            {
                OrderNewRequest orderNewRequest = decoder.decodeOrderNewRequest(body, offset, length);
                ember.onNewOrderRequest(orderNewRequest);
                break;
            }
            case 1003:
            {
                OrderReplaceRequest orderReplaceRequest = decoder.decodeOrderReplaceRequest(body, offset, length);
                ember.onReplaceOrderRequest(orderReplaceRequest);
                break;
            }
            case 1002:
            {
                OrderCancelRequest orderCancelRequest = decoder.decodeOrderCancelRequest(body, offset, length);
                ember.onCancelOrderRequest(orderCancelRequest);
                break;
            }
            case 1004:
            {
                OrderStatusRequest orderStatusRequest = decoder.decodeOrderStatusRequest(body, offset, length);
                ember.onOrderStatusRequest(orderStatusRequest);
                break;
            }
            case 1005:
            {
                OrderMassCancelRequest orderMassCancelRequest = decoder.decodeOrderMassCancelRequest(body, offset, length);
                ember.onMassCancelOrderRequest(orderMassCancelRequest);
                break;
            }
            case 1006:
            {
                OrderMassStatusRequest orderMassStatusRequest = decoder.decodeOrderMassStatusRequest(body, offset, length);
                ember.onMassOrderStatusRequest(orderMassStatusRequest);
                break;
            }
            case 1032:
            {
                OrderDiscardRequest orderDiscardRequest = decoder.decodeOrderDiscardRequest(body, offset, length);
                ember.onDiscardOrderRequest(orderDiscardRequest);
                break;
            }
            case 1070: {
                RiskTableSnapshotRequest riskTableRequest = decoder.decodeRiskTableSnapshotRequest(body, offset, length);
                ember.onRiskTableSnapshotRequest(riskTableRequest);
                break;
            }
            case 1060: {
                RiskUpdateRequest riskUpdateRequest = decoder.decodeRiskUpdateRequest(body, offset, length);
                ember.onRiskUpdateRequest(riskUpdateRequest);
                break;
            }
            case 1050:
            {
                PositionRequest positionRequest = decoder.decodePositionRequest(body, offset, length);
                ember.onPositionRequest(positionRequest);
                break;
            }
            case 1052:
            {
                PositionSnapshot positionSnapshot = decoder.decodePositionSnapshot(body, offset, length);
                ember.onPositionSnapshot(positionSnapshot);
                break;
            }
            case 1053:
            {
                PositionResetRequest positionReset = decoder.decodePositionResetRequest(body, offset, length);
                ember.onPositionReset(positionReset);
                break;
            }
            case 1030: {
                KillSwitchRequest killSwitchRequest = decoder.decodeKillSwitchRequest(body, offset, length);
                ember.onKillSwitchRequest(killSwitchRequest);
                break;
            }
            // These last two cases have no braces, so their locals are in scope for the rest of
            // the switch; a later case reusing either name would need its own block.
            case 1067:
                ServiceListRequest serviceListRequest = decoder.decodeServiceListRequest(body, offset, length);
                ember.onServiceListRequest(serviceListRequest);
                break;
            case 1066:
                ServiceKillSwitchRequest serviceKillSwitchRequest = decoder.decodeServiceKillSwitchRequest(body, offset, length);
                ember.onServiceKillSwitchRequest(serviceKillSwitchRequest);
                break;

            // An id not listed above fails here and, through onAppMessage, disconnects the
            // session.
            default:
                throw new IllegalArgumentException("Unsupported message type: " + type);
        }
    }
}
