/*
 * Decodes incoming binary messages by their numeric type and passes each decoded message to the
 * matching callback on a service of type T. Alongside this it keeps a running sequence counter.
 * Every decoder is a reusable field. The trade decoders share one attribute list and decoder
 * factory, the instrument decoders share another, and the risk update decoders a third. Each
 * invoke call first bumps the counter. Sequence reset and filler messages then overwrite or shift
 * it, and trade API messages are checked against it or stamped with it through updateSequence. Any
 * type not listed in the switch is handed to the superclass invoker.
 */
package lansaren.ember.service;

import lansaren.anvil.message.MutableSequenceFiller;
import lansaren.anvil.message.MutableSequenceReset;
import lansaren.anvil.message.SequenceFillerDecoder;
import lansaren.anvil.message.SequenceResetDecoder;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.message.ShutdownRequestDecoder;
import lansaren.anvil.message.ShutdownResponse;
import lansaren.anvil.message.ShutdownResponseDecoder;
import lansaren.anvil.service.ReliableServiceInvoker;
import lansaren.anvil.util.CachedFactory;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.ember.message.risk.KillSwitchEvent;
import lansaren.ember.message.risk.KillSwitchEventDecoder;
import lansaren.ember.message.risk.KillSwitchRequest;
import lansaren.ember.message.risk.KillSwitchRequestDecoder;
import lansaren.ember.message.risk.RiskTableCommand;
import lansaren.ember.message.risk.RiskTableCommandDecoder;
import lansaren.ember.message.risk.RiskTableSnapshotRequest;
import lansaren.ember.message.risk.RiskTableSnapshotRequestDecoder;
import lansaren.ember.message.risk.RiskTableSnapshotResponse;
import lansaren.ember.message.risk.RiskTableSnapshotResponseDecoder;
import lansaren.ember.message.risk.RiskUpdateRequest;
import lansaren.ember.message.risk.RiskUpdateRequestDecoder;
import lansaren.ember.message.risk.RiskUpdateResponse;
import lansaren.ember.message.risk.RiskUpdateResponseDecoder;
import lansaren.ember.message.service.MutableServiceKillSwitchRequest;
import lansaren.ember.message.service.ServiceKillSwitchRequestDecoder;
import lansaren.ember.message.service.ServiceListRequest;
import lansaren.ember.message.service.ServiceListRequestDecoder;
import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.BondUpdateDecoder;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CfdUpdateDecoder;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CurrencyUpdateDecoder;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdateDecoder;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EquityUpdateDecoder;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.EtfUpdateDecoder;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.FutureUpdateDecoder;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.IndexUpdateDecoder;
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.InstrumentAttributeDecoder;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.OptionUpdateDecoder;
import lansaren.ember.message.smd.SyntheticLeg;
import lansaren.ember.message.smd.SyntheticLegDecoder;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.message.smd.SyntheticUpdateDecoder;
import lansaren.ember.message.trade.CustomAttribute;
import lansaren.ember.message.trade.CustomAttributeDecoder;
import lansaren.ember.message.trade.MutableOrderCancelEvent;
import lansaren.ember.message.trade.MutableOrderCancelRejectEvent;
import lansaren.ember.message.trade.MutableOrderCancelRequest;
import lansaren.ember.message.trade.MutableOrderListRequest;
import lansaren.ember.message.trade.MutableOrderMassCancelRequest;
import lansaren.ember.message.trade.MutableOrderMassStatusRequest;
import lansaren.ember.message.trade.MutableOrderNewEvent;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderPendingCancelEvent;
import lansaren.ember.message.trade.MutableOrderPendingNewEvent;
import lansaren.ember.message.trade.MutableOrderPendingReplaceEvent;
import lansaren.ember.message.trade.MutableOrderRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.message.trade.MutableOrderRestateEvent;
import lansaren.ember.message.trade.MutableOrderStatusEvent;
import lansaren.ember.message.trade.MutableOrderStatusRequest;
import lansaren.ember.message.trade.MutableOrderTradeCancelEvent;
import lansaren.ember.message.trade.MutableOrderTradeCorrectEvent;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.MutableTradeApiMessage;
import lansaren.ember.message.trade.OrderCancelEventDecoder;
import lansaren.ember.message.trade.OrderCancelRejectEventDecoder;
import lansaren.ember.message.trade.OrderCancelRequestDecoder;
import lansaren.ember.message.trade.OrderListRequestDecoder;
import lansaren.ember.message.trade.OrderMassCancelRequestDecoder;
import lansaren.ember.message.trade.OrderMassStatusRequestDecoder;
import lansaren.ember.message.trade.OrderNewEventDecoder;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderNewRequestDecoder;
import lansaren.ember.message.trade.OrderPendingCancelEventDecoder;
import lansaren.ember.message.trade.OrderPendingNewEventDecoder;
import lansaren.ember.message.trade.OrderPendingReplaceEventDecoder;
import lansaren.ember.message.trade.OrderRejectEventDecoder;
import lansaren.ember.message.trade.OrderReplaceEventDecoder;
import lansaren.ember.message.trade.OrderReplaceRejectEventDecoder;
import lansaren.ember.message.trade.OrderReplaceRequestDecoder;
import lansaren.ember.message.trade.OrderRestateEventDecoder;
import lansaren.ember.message.trade.OrderStatusEventDecoder;
import lansaren.ember.message.trade.OrderStatusRequestDecoder;
import lansaren.ember.message.trade.OrderTradeCancelEventDecoder;
import lansaren.ember.message.trade.OrderTradeCorrectEventDecoder;
import lansaren.ember.message.trade.OrderTradeReportEventDecoder;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.message.trade.SessionStatusEventDecoder;
import lansaren.ember.message.trade.oms.BinaryMessage;
import lansaren.ember.message.trade.oms.BinaryMessageDecoder;
import lansaren.ember.message.trade.oms.MutableOrderDiscardRequest;
import lansaren.ember.message.trade.oms.OrderDiscardRequestDecoder;
import lansaren.ember.message.trade.oms.PositionRequest;
import lansaren.ember.message.trade.oms.PositionRequestDecoder;
import lansaren.ember.message.trade.oms.PositionResetRequest;
import lansaren.ember.message.trade.oms.PositionResetRequestDecoder;
import lansaren.ember.message.trade.oms.PositionSnapshot;
import lansaren.ember.message.trade.oms.PositionSnapshotDecoder;
import lansaren.util.collections.generated.LongArrayList;
import lansaren.util.collections.generated.ObjectArrayList;

/**
 * Binds ReliableServiceInvoker to a service type T that extends Ember. Every message type handled
 * in invoke ends in exactly one callback on that service.
 */
public class EmberInvoker<T extends Ember> extends ReliableServiceInvoker<T> {

    //
    // Reliability
    //

    protected final SequenceResetDecoder sequenceResetDecoder = new SequenceResetDecoder ();

    //
    // Invoker
    //

    protected final SequenceFillerDecoder       sequenceFillerDecoder = new SequenceFillerDecoder ();

    /**
     * The shutdown decoders are used only when invoke is called with historical false. Replayed
     * shutdown messages are still counted in sequence but are never decoded or forwarded.
     */
    protected final ShutdownRequestDecoder shutdownRequestDecoder = new ShutdownRequestDecoder ();
    protected final ShutdownResponseDecoder shutdownResponseDecoder = new ShutdownResponseDecoder ();

    //
    // Instruments
    //

    protected final LongArrayList                                                       couponDates = new LongArrayList (64);
    /**
     * Attribute list created with 64, handed to every instrument update decoder below, so all of
     * them are built around this same list instance rather than each owning one.
     */
    protected final ObjectArrayList <InstrumentAttribute>                               instrumentAttributes = new ObjectArrayList<> (64);
    /**
     * Factory built from the InstrumentAttributeDecoder constructor reference; it travels together
     * with instrumentAttributes into each instrument update decoder.
     */
    protected final CachedFactory <InstrumentAttributeDecoder>                          instrumentAttributeDecoders = new CachedFactory <> (64, InstrumentAttributeDecoder::new);

    /**
     * The leg list and its decoder factory on the next line are given only to
     * syntheticUpdateDecoder.
     */
    protected final ObjectArrayList <SyntheticLeg>                                      syntheticLegs = new ObjectArrayList<> (2);
    protected final CachedFactory <SyntheticLegDecoder>                                 syntheticLegsDecoders = new CachedFactory<> (32, SyntheticLegDecoder::new);

    /**
     * The bond decoder is the only one that also receives couponDates, in addition to the shared
     * attribute list and factory.
     */
    protected final BondUpdateDecoder                                                   bondUpdateDecoder =
            new BondUpdateDecoder (couponDates, instrumentAttributes, instrumentAttributeDecoders);

    /**
     * The remaining instrument decoders take just the shared attribute list and factory; their
     * types are 1202 to 1210 in invoke, with bonds at 1201.
     */
    protected final CfdUpdateDecoder                                                    cfdUpdateDecoder =
            new CfdUpdateDecoder(instrumentAttributes, instrumentAttributeDecoders);

    protected final CurrencyUpdateDecoder                                               currencyUpdateDecoder =
            new CurrencyUpdateDecoder(instrumentAttributes, instrumentAttributeDecoders);

    protected final CustomInstrumentUpdateDecoder                                       customInstrumentUpdateDecoder =
            new CustomInstrumentUpdateDecoder (instrumentAttributes, instrumentAttributeDecoders);

    protected final EquityUpdateDecoder                                                 equityUpdateDecoder =
            new EquityUpdateDecoder(instrumentAttributes, instrumentAttributeDecoders);

    protected final EtfUpdateDecoder                                                    etfUpdateDecoder =
            new EtfUpdateDecoder(instrumentAttributes, instrumentAttributeDecoders);

    protected final FutureUpdateDecoder                                                 futureUpdateDecoder =
            new FutureUpdateDecoder(instrumentAttributes, instrumentAttributeDecoders);

    protected final IndexUpdateDecoder                                                  indexUpdateDecoder =
            new IndexUpdateDecoder(instrumentAttributes, instrumentAttributeDecoders);

    protected final OptionUpdateDecoder                                                 optionUpdateDecoder =
            new OptionUpdateDecoder(instrumentAttributes, instrumentAttributeDecoders);

    /**
     * Takes both shared pairs, in the order attribute list, leg list, attribute factory, leg
     * factory.
     */
    protected final SyntheticUpdateDecoder                                              syntheticUpdateDecoder =
            new SyntheticUpdateDecoder(instrumentAttributes, syntheticLegs, instrumentAttributeDecoders, syntheticLegsDecoders);

    /**
     * Takes no shared storage; its messages (type 1100) skip updateSequence and are only counted
     * by the increment at the top of invoke.
     */
    protected final SessionStatusEventDecoder                                           sessionStatusEventDecoder =
            new SessionStatusEventDecoder();


    //
    // Trade
    //

    protected final ObjectArrayList <CustomAttribute>                                   tradeAttributes = new ObjectArrayList<> (32);
    /**
     * Factory paired with tradeAttributes; every trade request and order event decoder below is
     * built with this same list and factory.
     */
    protected final CachedFactory <CustomAttributeDecoder>                              tradeAttributeDecoders = new CachedFactory<> (32, CustomAttributeDecoder::new);

    /**
     * The order list and its decoder factory on the next line are passed only to
     * orderListRequestDecoder, which also takes the shared trade attribute pair.
     */
    protected final ObjectArrayList <OrderNewRequest>                                   orderListRequests = new ObjectArrayList<> (32);
    protected final CachedFactory <OrderNewRequestDecoder>                              orderListRequestsDecoders = new CachedFactory<> (32, OrderNewRequestDecoder::new);

    /**
     * Request decoders for types 1001 to 1007 and 1032. Each result goes through updateSequence
     * before its callback runs.
     */
    protected final OrderNewRequestDecoder                                              orderNewRequestDecoder =
            new OrderNewRequestDecoder(tradeAttributes, tradeAttributeDecoders);

    protected final OrderCancelRequestDecoder                                           orderCancelRequestDecoder =
            new OrderCancelRequestDecoder(tradeAttributes, tradeAttributeDecoders);

    protected final OrderReplaceRequestDecoder                                          orderReplaceRequestDecoder =
            new OrderReplaceRequestDecoder(tradeAttributes, tradeAttributeDecoders);

    protected final OrderStatusRequestDecoder                                           orderStatusRequestDecoder =
            new OrderStatusRequestDecoder(tradeAttributes, tradeAttributeDecoders);

    protected final OrderDiscardRequestDecoder                                          orderDiscardRequestDecoder =
            new OrderDiscardRequestDecoder(tradeAttributes, tradeAttributeDecoders);

    protected final OrderMassCancelRequestDecoder                                       orderMassCancelRequestDecoder =
            new OrderMassCancelRequestDecoder(tradeAttributes, tradeAttributeDecoders);

    protected final OrderMassStatusRequestDecoder                                       orderMassStatusRequestDecoder =
            new OrderMassStatusRequestDecoder(tradeAttributes, tradeAttributeDecoders);

    /**
     * Constructor order is trade attribute list, order list, attribute factory, order decoder
     * factory.
     */
    protected final OrderListRequestDecoder                                             orderListRequestDecoder =
            new OrderListRequestDecoder(tradeAttributes, orderListRequests, tradeAttributeDecoders, orderListRequestsDecoders);

    /**
     * Event decoders for types 1011 to 1027; like the requests, each decoded event is reconciled
     * with sequence before dispatch.
     */
    protected final OrderPendingNewEventDecoder                                         orderPendingNewEventDecoder =
            new OrderPendingNewEventDecoder(tradeAttributes, tradeAttributeDecoders);

    protected final OrderNewEventDecoder                                                orderNewEventDecoder =
            new OrderNewEventDecoder(tradeAttributes, tradeAttributeDecoders);

    protected final OrderRejectEventDecoder                                             orderRejectEventDecoder =
            new OrderRejectEventDecoder(tradeAttributes, tradeAttributeDecoders);

    protected final OrderPendingCancelEventDecoder                                      orderPendingCancelEventDecoder =
            new OrderPendingCancelEventDecoder(tradeAttributes, tradeAttributeDecoders);

    protected final OrderCancelEventDecoder                                             orderCancelEventDecoder =
            new OrderCancelEventDecoder(tradeAttributes, tradeAttributeDecoders);

    protected final OrderCancelRejectEventDecoder                                       orderCancelRejectEventDecoder =
            new OrderCancelRejectEventDecoder(tradeAttributes, tradeAttributeDecoders);

    protected final OrderPendingReplaceEventDecoder                                     orderPendingReplaceEventDecoder =
            new OrderPendingReplaceEventDecoder(tradeAttributes, tradeAttributeDecoders);

    protected final OrderReplaceEventDecoder                                            orderReplaceEventDecoder =
            new OrderReplaceEventDecoder(tradeAttributes, tradeAttributeDecoders);

    protected final OrderReplaceRejectEventDecoder                                      orderReplaceRejectEventDecoder =
            new OrderReplaceRejectEventDecoder(tradeAttributes, tradeAttributeDecoders);

    protected final OrderTradeReportEventDecoder                                        orderTradeReportEventDecoder =
            new OrderTradeReportEventDecoder(tradeAttributes, tradeAttributeDecoders);

    protected final OrderTradeCancelEventDecoder                                        orderTradeCancelEventDecoder =
            new OrderTradeCancelEventDecoder(tradeAttributes, tradeAttributeDecoders);

    protected final OrderTradeCorrectEventDecoder                                       orderTradeCorrectEventDecoder =
            new OrderTradeCorrectEventDecoder(tradeAttributes, tradeAttributeDecoders);

    protected final OrderStatusEventDecoder                                             orderStatusEventDecoder =
            new OrderStatusEventDecoder(tradeAttributes, tradeAttributeDecoders);

    protected final OrderRestateEventDecoder                                            orderRestateEventDecoder =
            new OrderRestateEventDecoder(tradeAttributes, tradeAttributeDecoders);

    /**
     * Kill switch decoders take no shared storage, and their messages (1030, 1031) bypass
     * updateSequence.
     */
    protected final KillSwitchRequestDecoder                                            killSwitchRequestDecoder =
            new KillSwitchRequestDecoder();

    protected final KillSwitchEventDecoder                                              killSwitchEventDecoder =
            new KillSwitchEventDecoder();

    //
    // OMS Messages
    //

    protected final BinaryMessageDecoder                                                binaryMessageDecoder =
            new BinaryMessageDecoder();

    /**
     * Position decoders for types 1050, 1052 and 1053; none takes shared storage, and none of
     * their messages goes through updateSequence.
     */
    protected final PositionRequestDecoder                                              positionRequestDecoder =
            new PositionRequestDecoder();

    protected final PositionSnapshotDecoder                                             positionSnapshotDecoder =
            new PositionSnapshotDecoder();

    protected final PositionResetRequestDecoder                                         positionResetDecoder =
            new PositionResetRequestDecoder();

    //
    // Risk Table
    //

    protected final ObjectArrayList <RiskTableCommand>                                  riskCommands = new ObjectArrayList<> (16);
    /**
     * Factory paired with riskCommands; the request and response decoders for types 1060 and 1061
     * both receive this same pair.
     */
    protected final CachedFactory <RiskTableCommandDecoder>                             riskCommandDecoders = new CachedFactory<> (16, RiskTableCommandDecoder::new);

    protected final RiskUpdateRequestDecoder                                            riskUpdateRequestDecoder =
            new RiskUpdateRequestDecoder(riskCommands, riskCommandDecoders);

    protected final RiskUpdateResponseDecoder                                           riskUpdateResponseDecoder =
            new RiskUpdateResponseDecoder(riskCommands, riskCommandDecoders);

    /**
     * The snapshot decoders for 1070 and 1071 take no shared storage.
     */
    protected final RiskTableSnapshotRequestDecoder                                     riskTableSnapshotRequestDecoder =
            new RiskTableSnapshotRequestDecoder();

    protected final RiskTableSnapshotResponseDecoder                                    riskTableSnapshotResponseDecoder =
            new RiskTableSnapshotResponseDecoder();

    //
    // Service
    //

    protected final ServiceKillSwitchRequestDecoder                                     serviceKillSwitchRequestDecoder =
            new ServiceKillSwitchRequestDecoder();


    /**
     * Used for type 1067; like the kill switch decoder above it, it takes no constructor
     * arguments.
     */
    protected final ServiceListRequestDecoder                                           serviceListRequestDecoder =
            new ServiceListRequestDecoder();

    //
    // Sequence State
    //

    protected long                                                                      sequence;

    /**
     * Nothing to do here: every decoder, list and factory comes from a field initializer, and
     * sequence starts at zero as a long field default.
     */
    public EmberInvoker () {
    }

    /**
     * Returns the counter as invoke last left it; 0 before any message has been handled.
     */
    public long sequence () {
        return sequence;
    }

    /**
     * Decodes the message at buffer and offset according to messageType and forwards it. length is
     * read by no case here and only reaches super.invoke in the default branch. historical changes
     * behaviour only for the shutdown types and whatever the superclass does with it.
     */
    @Override
    public void invoke (boolean historical, int messageType, final Buffer buffer, final int offset, final int length, final T service)
    {
        // Done before the switch, so every message advances the counter by one: ignored types,
        // skipped historical shutdowns and types passed to the superclass included. A trade
        // message without its own sequence is later stamped with this already incremented value.
        sequence++;

        switch (messageType) {
            // A reset replaces the counter outright and discards the increment above. For example,
            // 100 becomes 101, then a reset carrying 5 leaves 5, and the next message is counted
            // as 6.
            case 1: // sequence reset
                final MutableSequenceReset sequenceReset = sequenceResetDecoder.decode(buffer, offset);
                this.sequence = sequenceReset.getSequence();
                break;

            case 2: // shutdown request
                // A historical shutdown request is neither decoded nor delivered, although it was
                // counted above.
                if (!historical) {
                    final ShutdownRequest shutdownRequest = shutdownRequestDecoder.decode(buffer, offset);
                    service.onShutdownRequest (shutdownRequest);
                }
                break;

            case 3: // shutdown response
                // Same rule as the request: replayed responses only advance the counter.
                if (!historical) {
                    final ShutdownResponse shutdownResponse = shutdownResponseDecoder.decode(buffer, offset);
                    service.onShutdownResponse (shutdownResponse);
                }
                break;

            case 6: // sequence filler
                // The delta is added on top of the increment already applied. A counter of 10
                // becomes 11, and a delta of 4 leaves 15, so one filler message accounts for delta
                // plus one positions.
                final MutableSequenceFiller sequenceFiller = sequenceFillerDecoder.decode(buffer, offset);
                this.sequence += sequenceFiller.getDelta();
                break;

            // Types 10 and 1068 are neither decoded nor delivered, but they still count toward
            // sequence.
            case 10:
            case 1068:
                // ignored
                break;

            case 1001:
                // Each trade case decodes, reconciles the sequence, then calls back. If
                // updateSequence throws, the callback is never reached, yet the counter keeps the
                // increment made at the top.
                final MutableOrderNewRequest newOrder = orderNewRequestDecoder.decode(buffer, offset);
                updateSequence(newOrder);
                service.onNewOrderRequest(newOrder);
                break;

            case 1002:
                final MutableOrderCancelRequest cancelOrder = orderCancelRequestDecoder.decode(buffer, offset);
                updateSequence(cancelOrder);
                service.onCancelOrderRequest(cancelOrder);
                break;

            case 1003:
                final MutableOrderReplaceRequest replaceOrder = orderReplaceRequestDecoder.decode(buffer, offset);
                updateSequence(replaceOrder);
                service.onReplaceOrderRequest(replaceOrder);
                break;

            case 1004:
                final MutableOrderStatusRequest statusRequest = orderStatusRequestDecoder.decode(buffer, offset);
                updateSequence(statusRequest);
                service.onOrderStatusRequest(statusRequest);
                break;

            case 1005:
                final MutableOrderMassCancelRequest massCancel = orderMassCancelRequestDecoder.decode(buffer, offset);
                updateSequence(massCancel);
                service.onMassCancelOrderRequest(massCancel);
                break;

            case 1006:
                final MutableOrderMassStatusRequest orderMassStatusRequest = orderMassStatusRequestDecoder.decode(buffer, offset);
                updateSequence(orderMassStatusRequest);
                service.onMassOrderStatusRequest(orderMassStatusRequest);
                break;

            case 1007:
                // List requests are reconciled as one message: a single sequence check or stamp on
                // the outer request, whatever the number of orders it carries.
                final MutableOrderListRequest listRequest = orderListRequestDecoder.decode(buffer, offset);
                updateSequence(listRequest);
                service.onOrderListRequest(listRequest);
                break;

            case 1011:
                final MutableOrderPendingNewEvent orderPendingNew = orderPendingNewEventDecoder.decode(buffer, offset);
                updateSequence(orderPendingNew);
                service.onOrderPendingNewEvent(orderPendingNew);
                break;

            case 1012:
                final MutableOrderNewEvent orderNew = orderNewEventDecoder.decode(buffer, offset);
                updateSequence(orderNew);
                service.onOrderNewEvent(orderNew);
                break;

            case 1013:
                final MutableOrderRejectEvent orderReject = orderRejectEventDecoder.decode(buffer, offset);
                updateSequence(orderReject);
                service.onOrderRejectEvent(orderReject);
                break;

            case 1014:
                final MutableOrderPendingCancelEvent orderPendingCancel = orderPendingCancelEventDecoder.decode(buffer, offset);
                updateSequence(orderPendingCancel);
                service.onOrderPendingCancelEvent(orderPendingCancel);
                break;

            case 1015:
                final MutableOrderCancelEvent orderCancel = orderCancelEventDecoder.decode(buffer, offset);
                updateSequence(orderCancel);
                service.onOrderCancelEvent(orderCancel);
                break;

            case 1016:
                final MutableOrderCancelRejectEvent orderCancelReject = orderCancelRejectEventDecoder.decode(buffer, offset);
                updateSequence(orderCancelReject);
                service.onOrderCancelRejectEvent(orderCancelReject);
                break;

            case 1017:
                final MutableOrderPendingReplaceEvent orderPendingReplace = orderPendingReplaceEventDecoder.decode(buffer, offset);
                updateSequence(orderPendingReplace);
                service.onOrderPendingReplaceEvent(orderPendingReplace);
                break;

            case 1018:
                final MutableOrderReplaceEvent orderReplace = orderReplaceEventDecoder.decode(buffer, offset);
                updateSequence(orderReplace);
                service.onOrderReplaceEvent(orderReplace);
                break;

            case 1019:
                final MutableOrderReplaceRejectEvent orderReplaceReject = orderReplaceRejectEventDecoder.decode(buffer, offset);
                updateSequence(orderReplaceReject);
                service.onOrderReplaceRejectEvent(orderReplaceReject);
                break;

            case 1021:
                final MutableOrderTradeReportEvent tradeReport = orderTradeReportEventDecoder.decode(buffer, offset);
                updateSequence(tradeReport);
                service.onOrderTradeReportEvent(tradeReport);
                break;

            case 1022:
                final MutableOrderTradeCancelEvent tradeCancel = orderTradeCancelEventDecoder.decode(buffer, offset);
                updateSequence(tradeCancel);
                service.onOrderTradeCancelEvent(tradeCancel);
                break;

            case 1023:
                final MutableOrderTradeCorrectEvent tradeCorrect = orderTradeCorrectEventDecoder.decode(buffer, offset);
                updateSequence(tradeCorrect);
                service.onOrderTradeCorrectEvent(tradeCorrect);
                break;

            case 1026:
                final MutableOrderStatusEvent orderStatus = orderStatusEventDecoder.decode(buffer, offset);
                updateSequence(orderStatus);
                service.onOrderStatusEvent(orderStatus);
                break;

            case 1027:
                final MutableOrderRestateEvent orderRestateEvent = orderRestateEventDecoder.decode(buffer, offset);
                updateSequence(orderRestateEvent);
                service.onOrderRestateEvent(orderRestateEvent);
                break;

            case 1030:
                // Kill switch requests and events bypass updateSequence, so only the unconditional
                // increment touches the counter for them.
                final KillSwitchRequest killRequest = killSwitchRequestDecoder.decode(buffer, offset);
                service.onKillSwitchRequest(killRequest);
                break;

            case 1031:
                final KillSwitchEvent killEvent = killSwitchEventDecoder.decode(buffer, offset);
                service.onKillSwitchEvent(killEvent);
                break;
            case 1032:
                // The only OMS package message routed through updateSequence; the others below are
                // dispatched without any sequence check.
                final MutableOrderDiscardRequest discardRequest = orderDiscardRequestDecoder.decode(buffer, offset);
                updateSequence(discardRequest);
                service.onDiscardOrderRequest(discardRequest);
                break;

            //
            // OMS
            //
            case 1040:
                // From here to the default branch, the decoded message goes straight to its
                // callback with no sequence reconciliation.
                final BinaryMessage binary = binaryMessageDecoder.decode(buffer, offset);
                service.onBinaryMessage (binary);
                break;

            case 1050:
                final PositionRequest positionRequest = positionRequestDecoder.decode(buffer, offset);
                service.onPositionRequest(positionRequest);
                break;

            case 1052:
                final PositionSnapshot positionSnapshot = positionSnapshotDecoder.decode(buffer, offset);
                service.onPositionSnapshot(positionSnapshot);
                break;

            case 1053:
                final PositionResetRequest positionReset = positionResetDecoder.decode(buffer, offset);
                service.onPositionReset(positionReset);
                break;

            //
            // Risk Table
            //
            case 1060:
                // Risk request and response decoding fills the shared riskCommands list and its
                // factory.
                final RiskUpdateRequest riskUpdateRequest = riskUpdateRequestDecoder.decode(buffer, offset);
                service.onRiskUpdateRequest(riskUpdateRequest);
                break;

            case 1061:
                final RiskUpdateResponse riskUpdateResponse = riskUpdateResponseDecoder.decode(buffer, offset);
                service.onRiskUpdateResponse(riskUpdateResponse);
                break;


            case 1066:
                // Service kill switch requests are decoded into a mutable type but are not stamped
                // with the sequence.
                final MutableServiceKillSwitchRequest serviceKillSwitchRequest =
                        serviceKillSwitchRequestDecoder.decode(buffer, offset);
                service.onServiceKillSwitchRequest(serviceKillSwitchRequest);
                break;


            case 1067:
                final ServiceListRequest listServices = serviceListRequestDecoder.decode(buffer, offset);
                service.onServiceListRequest(listServices);
                break;

            case 1070:
                // The snapshot request and response use decoders without shared storage, unlike
                // the risk update pair above.
                final RiskTableSnapshotRequest riskTableRequest = riskTableSnapshotRequestDecoder.decode(buffer, offset);
                service.onRiskTableSnapshotRequest(riskTableRequest);
                break;

            case 1071:
                final RiskTableSnapshotResponse riskTableResponse = riskTableSnapshotResponseDecoder.decode(buffer, offset);
                service.onRiskTableSnapshotResponse(riskTableResponse);
                break;

            case 1100:
                // Session status events are dispatched without sequence reconciliation.
                final SessionStatusEvent sessionStatus = sessionStatusEventDecoder.decode(buffer, offset);
                service.onSessionStatusEvent(sessionStatus);
                break;

            //
            // SMD
            //
            case 1201:
                // The instrument updates from 1201 to 1210 are decoded with the shared instrument
                // attribute list and factory before dispatch.
                final BondUpdate bond = bondUpdateDecoder.decode(buffer, offset);
                service.onBondUpdate(bond);
                break;

            case 1202:
                final CurrencyUpdate currency = currencyUpdateDecoder.decode(buffer, offset);
                service.onCurrencyUpdate(currency);
                break;

            case 1203:
                final CustomInstrumentUpdate customInstrument = customInstrumentUpdateDecoder.decode(buffer, offset);
                service.onCustomInstrumentUpdate(customInstrument);
                break;

            case 1204:
                final EquityUpdate equity = equityUpdateDecoder.decode(buffer, offset);
                service.onEquityUpdate(equity);
                break;

            case 1205:
                final EtfUpdate etf = etfUpdateDecoder.decode(buffer, offset);
                service.onEtfUpdate(etf);
                break;

            case 1206:
                final FutureUpdate future = futureUpdateDecoder.decode(buffer, offset);
                service.onFutureUpdate(future);
                break;

            case 1207:
                final IndexUpdate index = indexUpdateDecoder.decode(buffer, offset);
                service.onIndexUpdate(index);
                break;

            case 1208:
                final OptionUpdate option = optionUpdateDecoder.decode(buffer, offset);
                service.onOptionUpdate(option);
                break;

            case 1209:
                // The only instrument update whose decoder also holds the shared leg list and
                // factory.
                final SyntheticUpdate synthetic = syntheticUpdateDecoder.decode(buffer, offset);
                service.onSyntheticUpdate(synthetic);
                break;

            case 1210:
                final CfdUpdate cfd = cfdUpdateDecoder.decode(buffer, offset);
                service.onCfdUpdate(cfd);
                break;

            default:
                // Any type not listed above, such as 4, 5 or 7, goes to the superclass with all
                // original arguments, after this class has already incremented the counter.
                super.invoke (historical, messageType, buffer, offset, length, service);
                break;
        }
    }

    /**
     * Reconciles a trade API message with the counter, which invoke has already bumped for this
     * message. A message carrying its own sequence must not be below the counter and then becomes
     * the new counter; a message without one is given the counter's value.
     */
    protected void updateSequence (final MutableTradeApiMessage message) {
        // A message that carries a sequence drives the counter; otherwise the counter drives the
        // message.
        if (message.hasSequence()) {
            long actual = message.getSequence();

            // Equal passes, lower fails. Counter 41 before invoke is 42 here: a message carrying
            // 42 or more passes, one carrying 40 throws IllegalArgumentException before the
            // service sees it.
            if (actual < sequence)
                throw new IllegalArgumentException("Sequence: " + sequence + " more than in message: " + actual);

            // The counter may jump ahead. At 42, a message carrying 50 leaves 50, and the next
            // message is counted as 51.
            this.sequence = actual;
        }
        else {
            // Writes into the decoded message itself, so the callback that follows sees the
            // stamped value, for example 42 in the trace above.
            message.setSequence(sequence);
        }
    }

}
