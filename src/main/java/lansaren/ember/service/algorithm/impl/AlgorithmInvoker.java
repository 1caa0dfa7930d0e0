/*
 * Routes each incoming message to the matching callback of an Algorithm. invoke switches on the
 * integer message type and picks the decoder field for that type. The decoder turns the bytes at
 * the given buffer offset into a message object, which is cast to its message interface and handed
 * to the one Algorithm method for that type. Type codes with no case here go unchanged to the
 * inherited ReliableServiceInvoker.invoke. All decoders are built once with the invoker and reused
 * on every call, and whole groups of them receive the same list and factory instances, so calls to
 * invoke on one instance share that state.
 */
package lansaren.ember.service.algorithm.impl;

import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.message.ShutdownRequestDecoder;
import lansaren.anvil.service.ReliableServiceInvoker;
import lansaren.anvil.util.CachedFactory;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.ember.message.risk.KillSwitchEvent;
import lansaren.ember.message.risk.KillSwitchEventDecoder;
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
import lansaren.ember.message.trade.MutableOrderListRequest;
import lansaren.ember.message.trade.MutableOrderRestateEvent;
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelEventDecoder;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRejectEventDecoder;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderCancelRequestDecoder;
import lansaren.ember.message.trade.OrderListRequestDecoder;
import lansaren.ember.message.trade.OrderNewEvent;
import lansaren.ember.message.trade.OrderNewEventDecoder;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderNewRequestDecoder;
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
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderReplaceRequestDecoder;
import lansaren.ember.message.trade.OrderRestateEventDecoder;
import lansaren.ember.message.trade.OrderStatusEvent;
import lansaren.ember.message.trade.OrderStatusEventDecoder;
import lansaren.ember.message.trade.OrderStatusRequest;
import lansaren.ember.message.trade.OrderStatusRequestDecoder;
import lansaren.ember.message.trade.OrderTradeCancelEvent;
import lansaren.ember.message.trade.OrderTradeCancelEventDecoder;
import lansaren.ember.message.trade.OrderTradeCorrectEvent;
import lansaren.ember.message.trade.OrderTradeCorrectEventDecoder;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.message.trade.OrderTradeReportEventDecoder;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.ember.message.trade.SessionStatusEventDecoder;
import lansaren.ember.message.trade.oms.BinaryMessage;
import lansaren.ember.message.trade.oms.BinaryMessageDecoder;
import lansaren.ember.service.algorithm.Algorithm;
import lansaren.util.collections.generated.LongArrayList;
import lansaren.util.collections.generated.ObjectArrayList;

/**
 * The decoder fields are protected, so a subclass that overrides invoke can reach these same
 * decoder instances, and their shared lists, instead of building its own.
 */
public class AlgorithmInvoker extends ReliableServiceInvoker<Algorithm> {

    /**
     * Used only for message type 2. Like the session status decoder below, which serves type 1100,
     * it is built without any of the shared lists or factories the SMD and OMS decoders take.
     */
    protected final ShutdownRequestDecoder shutdownRequestDecoder = new ShutdownRequestDecoder();
    protected final SessionStatusEventDecoder sessionStatusEventDecoder = new SessionStatusEventDecoder();

    //  start -- SMD (marketdata) decoders
    protected final LongArrayList couponDates = new LongArrayList(32);
    /**
     * One attribute list handed to every one of the ten SMD update decoders below, from bond
     * through CFD. It is the same instance in each, so any change to its element type or
     * construction affects all instrument updates at once.
     */
    protected final ObjectArrayList<InstrumentAttribute> instrumentAttributes = new ObjectArrayList<>(32);
    /**
     * Factory built with InstrumentAttributeDecoder::new and passed, like the list above, to all
     * ten SMD decoders. Each decoder that takes the list also takes this factory, and always in
     * the order list first, factory second.
     */
    protected final CachedFactory<InstrumentAttributeDecoder> instrumentAttributeDecoders = new CachedFactory<>(32, InstrumentAttributeDecoder::new);

    /**
     * These two are passed only to syntheticUpdateDecoder. They give it a second list and factory
     * for legs, on top of the attribute pair it shares with the other SMD decoders.
     */
    protected final ObjectArrayList<SyntheticLeg> syntheticLegs = new ObjectArrayList<>(2);
    protected final CachedFactory<SyntheticLegDecoder> syntheticLegsDecoders = new CachedFactory<>(32, SyntheticLegDecoder::new);

    /**
     * Only the bond decoder also receives couponDates, as its first argument. Every other SMD
     * decoder gets just the shared attribute list and its factory.
     */
    protected final BondUpdateDecoder bondUpdateDecoder = new BondUpdateDecoder(
        couponDates, instrumentAttributes, instrumentAttributeDecoders
    );
    protected final CurrencyUpdateDecoder currencyUpdateDecoder = new CurrencyUpdateDecoder(
        instrumentAttributes, instrumentAttributeDecoders
    );
    protected final CustomInstrumentUpdateDecoder customInstrumentUpdateDecoder = new CustomInstrumentUpdateDecoder(
        instrumentAttributes, instrumentAttributeDecoders
    );
    protected final EquityUpdateDecoder equityUpdateDecoder = new EquityUpdateDecoder(
        instrumentAttributes, instrumentAttributeDecoders
    );
    protected final EtfUpdateDecoder etfUpdateDecoder = new EtfUpdateDecoder(
        instrumentAttributes, instrumentAttributeDecoders
    );
    protected final FutureUpdateDecoder futureUpdateDecoder = new FutureUpdateDecoder(
        instrumentAttributes, instrumentAttributeDecoders
    );
    protected final IndexUpdateDecoder indexUpdateDecoder = new IndexUpdateDecoder(
        instrumentAttributes, instrumentAttributeDecoders
    );
    protected final OptionUpdateDecoder optionUpdateDecoder = new OptionUpdateDecoder(
        instrumentAttributes, instrumentAttributeDecoders
    );
    /**
     * Argument order here is both lists first, then both factories: attributes, legs, attribute
     * decoders, leg decoders. This differs from the bond decoder, which puts its extra list ahead
     * of the attribute pair.
     */
    protected final SyntheticUpdateDecoder syntheticUpdateDecoder = new SyntheticUpdateDecoder(
        instrumentAttributes, syntheticLegs, instrumentAttributeDecoders, syntheticLegsDecoders
    );
    protected final CfdUpdateDecoder cfdUpdateDecoder = new CfdUpdateDecoder(
        instrumentAttributes, instrumentAttributeDecoders
    );
    //  finish -- SMD (marketdata) decoders

    //  start -- OMS (trade) decoders
    protected final ObjectArrayList<CustomAttribute> tradeAttributes = new ObjectArrayList<>(16);
    /**
     * tradeAttributes, declared just above, and this factory go to all nineteen OMS decoders, from
     * orderNewRequestDecoder through orderRestateEventDecoder. Every trade request and event
     * decoder therefore works with the same attribute list and the same factory instances.
     */
    protected final CachedFactory<CustomAttributeDecoder> tradeAttributeDecoders = new CachedFactory<>(16, CustomAttributeDecoder::new);

    /**
     * Used only by orderListRequestDecoder. Its factory makes OrderNewRequestDecoder objects that
     * are separate instances from the orderNewRequestDecoder field used for type 1001, so list
     * decoding and single order decoding do not share a decoder object.
     */
    protected final ObjectArrayList<OrderNewRequest> orderListRequests = new ObjectArrayList<>(32);
    protected final CachedFactory<OrderNewRequestDecoder> orderListRequestsDecoders = new CachedFactory<>(32, OrderNewRequestDecoder::new);

    /**
     * Trade request decoders come first, for types 1001 to 1004 and 1007. The event decoders that
     * follow take exactly the same two constructor arguments.
     */
    protected final OrderNewRequestDecoder orderNewRequestDecoder = new OrderNewRequestDecoder(
        tradeAttributes, tradeAttributeDecoders
    );
    protected final OrderCancelRequestDecoder orderCancelRequestDecoder = new OrderCancelRequestDecoder(
        tradeAttributes, tradeAttributeDecoders
    );
    protected final OrderReplaceRequestDecoder orderReplaceRequestDecoder = new OrderReplaceRequestDecoder(
        tradeAttributes, tradeAttributeDecoders
    );
    protected final OrderStatusRequestDecoder orderStatusRequestDecoder = new OrderStatusRequestDecoder(
        tradeAttributes, tradeAttributeDecoders
    );
    /**
     * The only OMS decoder with four arguments. They come in order list, list, factory, factory:
     * trade attributes, the order list, attribute decoders, then order decoders.
     */
    protected final OrderListRequestDecoder orderListRequestDecoder = new OrderListRequestDecoder(
        tradeAttributes, orderListRequests, tradeAttributeDecoders, orderListRequestsDecoders
    );
    protected final OrderPendingNewEventDecoder orderPendingNewEventDecoder = new OrderPendingNewEventDecoder(
        tradeAttributes, tradeAttributeDecoders
    );
    protected final OrderNewEventDecoder orderNewEventDecoder = new OrderNewEventDecoder(
        tradeAttributes, tradeAttributeDecoders
    );
    protected final OrderRejectEventDecoder orderRejectEventDecoder = new OrderRejectEventDecoder(
        tradeAttributes, tradeAttributeDecoders
    );
    protected final OrderPendingCancelEventDecoder orderPendingCancelEventDecoder = new OrderPendingCancelEventDecoder(
        tradeAttributes, tradeAttributeDecoders
    );
    protected final OrderCancelEventDecoder orderCancelEventDecoder = new OrderCancelEventDecoder(
        tradeAttributes, tradeAttributeDecoders
    );
    protected final OrderCancelRejectEventDecoder orderCancelRejectEventDecoder = new OrderCancelRejectEventDecoder(
        tradeAttributes, tradeAttributeDecoders
    );
    protected final OrderPendingReplaceEventDecoder orderPendingReplaceEventDecoder = new OrderPendingReplaceEventDecoder(
        tradeAttributes, tradeAttributeDecoders
    );
    protected final OrderReplaceEventDecoder orderReplaceEventDecoder = new OrderReplaceEventDecoder(
        tradeAttributes, tradeAttributeDecoders
    );
    protected final OrderReplaceRejectEventDecoder orderReplaceRejectEventDecoder = new OrderReplaceRejectEventDecoder(
        tradeAttributes, tradeAttributeDecoders
    );
    protected final OrderTradeReportEventDecoder orderTradeReportEventDecoder = new OrderTradeReportEventDecoder(
        tradeAttributes, tradeAttributeDecoders
    );
    protected final OrderTradeCancelEventDecoder orderTradeCancelEventDecoder = new OrderTradeCancelEventDecoder(
        tradeAttributes, tradeAttributeDecoders
    );
    protected final OrderTradeCorrectEventDecoder orderTradeCorrectEventDecoder = new OrderTradeCorrectEventDecoder(
        tradeAttributes, tradeAttributeDecoders
    );
    protected final OrderStatusEventDecoder orderStatusEventDecoder = new OrderStatusEventDecoder(
        tradeAttributes, tradeAttributeDecoders
    );
    protected final OrderRestateEventDecoder orderRestateEventDecoder = new OrderRestateEventDecoder(
        tradeAttributes, tradeAttributeDecoders
    );
    //  finish -- OMS (trade) decoders

    protected final BinaryMessageDecoder binaryMessageDecoder = new BinaryMessageDecoder();
    /**
     * Serves type 1031 and, like the binary message decoder declared just above for type 1040, is
     * built with no shared lists or factories.
     */
    protected final KillSwitchEventDecoder killSwitchEventDecoder = new KillSwitchEventDecoder();

    /**
     * Decodes and delivers one message per call. Every handled case reads only buffer and offset;
     * historical and length are not read by those cases. For example, messageType 1012 selects
     * orderNewEventDecoder, decodes at offset, casts the result to OrderNewEvent and calls
     * onOrderNewEvent with it.
     */
    @Override
    public void invoke(boolean historical, int messageType, Buffer buffer, int offset, int length, Algorithm algorithm) {
        // The codes form groups: 2 for shutdown, 1001 to 1007 for order requests, 1011 to 1027 for
        // order events, 1031 for the kill switch, 1040 for binary messages, 1100 for session
        // status and 1201 to 1210 for instrument updates. Gaps inside these ranges, such as 1005,
        // 1020 or 1024, have no case and reach the default branch.
        switch (messageType) {
            case 2: {
                // In each case the cast runs before the callback. If a decoder returned an object
                // of another type, a ClassCastException would be thrown and the algorithm would
                // not be called for that message.
                ShutdownRequest shutdownRequest = (ShutdownRequest) shutdownRequestDecoder.decode(buffer, offset);
                algorithm.onShutdownRequest(shutdownRequest);
                break;
            }
            // Type 1001 uses the dedicated orderNewRequestDecoder field. It is not the
            // factory-made OrderNewRequestDecoder objects that orderListRequestDecoder works with
            // for type 1007.
            case 1001: {
                OrderNewRequest newOrder = (OrderNewRequest) orderNewRequestDecoder.decode(buffer, offset);
                algorithm.onNewOrderRequest(newOrder);
                break;
            }
            case 1002: {
                OrderCancelRequest cancelOrder = (OrderCancelRequest) orderCancelRequestDecoder.decode(buffer, offset);
                algorithm.onCancelOrderRequest(cancelOrder);
                break;
            }
            case 1003: {
                OrderReplaceRequest replaceOrder = (OrderReplaceRequest) orderReplaceRequestDecoder.decode(buffer, offset);
                algorithm.onReplaceOrderRequest(replaceOrder);
                break;
            }
            case 1004: {
                OrderStatusRequest statusRequest = (OrderStatusRequest) orderStatusRequestDecoder.decode(buffer, offset);
                algorithm.onOrderStatusRequest(statusRequest);
                break;
            }
            case 1007: {
                // Here, and for type 1027, the result is cast to a Mutable type rather than the
                // plain message interface. onOrderListRequest and onOrderRestateEvent therefore
                // receive objects typed as mutable, unlike every other callback in this switch.
                MutableOrderListRequest listRequest = (MutableOrderListRequest) orderListRequestDecoder.decode(buffer, offset);
                algorithm.onOrderListRequest(listRequest);
                break;
            }
            // Order event cases from 1011 to 1027 each use their own decoder. All of them were
            // built with the same tradeAttributes list and factory as the request decoders above.
            case 1011: {
                OrderPendingNewEvent orderPendingNew = (OrderPendingNewEvent) orderPendingNewEventDecoder.decode(buffer, offset);
                algorithm.onOrderPendingNewEvent(orderPendingNew);
                break;
            }
            case 1012: {
                OrderNewEvent orderNew = (OrderNewEvent) orderNewEventDecoder.decode(buffer, offset);
                algorithm.onOrderNewEvent(orderNew);
                break;
            }
            case 1013: {
                OrderRejectEvent orderReject = (OrderRejectEvent) orderRejectEventDecoder.decode(buffer, offset);
                algorithm.onOrderRejectEvent(orderReject);
                break;
            }
            case 1014: {
                OrderPendingCancelEvent orderPendingCancel = (OrderPendingCancelEvent) orderPendingCancelEventDecoder.decode(buffer, offset);
                algorithm.onOrderPendingCancelEvent(orderPendingCancel);
                break;
            }
            case 1015: {
                OrderCancelEvent orderCancel = (OrderCancelEvent) orderCancelEventDecoder.decode(buffer, offset);
                algorithm.onOrderCancelEvent(orderCancel);
                break;
            }
            case 1016: {
                OrderCancelRejectEvent orderCancelReject = (OrderCancelRejectEvent) orderCancelRejectEventDecoder.decode(buffer, offset);
                algorithm.onOrderCancelRejectEvent(orderCancelReject);
                break;
            }
            case 1017: {
                OrderPendingReplaceEvent orderPendingReplace = (OrderPendingReplaceEvent) orderPendingReplaceEventDecoder.decode(buffer, offset);
                algorithm.onOrderPendingReplaceEvent(orderPendingReplace);
                break;
            }
            case 1018: {
                OrderReplaceEvent orderReplace = (OrderReplaceEvent) orderReplaceEventDecoder.decode(buffer, offset);
                algorithm.onOrderReplaceEvent(orderReplace);
                break;
            }
            case 1019: {
                OrderReplaceRejectEvent orderReplaceReject = (OrderReplaceRejectEvent) orderReplaceRejectEventDecoder.decode(buffer, offset);
                algorithm.onOrderReplaceRejectEvent(orderReplaceReject);
                break;
            }
            case 1021: {
                OrderTradeReportEvent tradeReport = (OrderTradeReportEvent) orderTradeReportEventDecoder.decode(buffer, offset);
                algorithm.onOrderTradeReportEvent(tradeReport);
                break;
            }
            case 1022: {
                OrderTradeCancelEvent tradeCancel = (OrderTradeCancelEvent) orderTradeCancelEventDecoder.decode(buffer, offset);
                algorithm.onOrderTradeCancelEvent(tradeCancel);
                break;
            }
            case 1023: {
                OrderTradeCorrectEvent tradeCorrect = (OrderTradeCorrectEvent) orderTradeCorrectEventDecoder.decode(buffer, offset);
                algorithm.onOrderTradeCorrectEvent(tradeCorrect);
                break;
            }
            case 1026: {
                OrderStatusEvent orderStatus = (OrderStatusEvent) orderStatusEventDecoder.decode(buffer, offset);
                algorithm.onOrderStatusEvent(orderStatus);
                break;
            }
            case 1027: {
                MutableOrderRestateEvent orderRestateEvent = (MutableOrderRestateEvent) orderRestateEventDecoder.decode(buffer, offset);
                algorithm.onOrderRestateEvent(orderRestateEvent);
                break;
            }
            // Delivered after decoding with no check of the historical flag, just like every other
            // handled type.
            case 1031: {
                KillSwitchEvent killEvent = (KillSwitchEvent) killSwitchEventDecoder.decode(buffer, offset);
                algorithm.onKillSwitchEvent(killEvent);
                break;
            }
            case 1040: {
                BinaryMessage binary = (BinaryMessage) binaryMessageDecoder.decode(buffer, offset);
                algorithm.onBinaryMessage(binary);
                break;
            }
            case 1100: {
                SessionStatusEvent sessionStatus = (SessionStatusEvent) sessionStatusEventDecoder.decode(buffer, offset);
                algorithm.onSessionStatusEvent(sessionStatus);
                break;
            }
            // Instrument update cases. Among them only 1201 was built with the couponDates list,
            // and only 1209 with the synthetic leg list and its factory.
            case 1201: {
                BondUpdate bond = (BondUpdate) bondUpdateDecoder.decode(buffer, offset);
                algorithm.onBondUpdate(bond);
                break;
            }
            case 1202: {
                CurrencyUpdate currency = (CurrencyUpdate) currencyUpdateDecoder.decode(buffer, offset);
                algorithm.onCurrencyUpdate(currency);
                break;
            }
            case 1203: {
                CustomInstrumentUpdate customInstrument = (CustomInstrumentUpdate) customInstrumentUpdateDecoder.decode(buffer, offset);
                algorithm.onCustomInstrumentUpdate(customInstrument);
                break;
            }
            case 1204: {
                EquityUpdate equity = (EquityUpdate) equityUpdateDecoder.decode(buffer, offset);
                algorithm.onEquityUpdate(equity);
                break;
            }
            case 1205: {
                EtfUpdate etf = (EtfUpdate) etfUpdateDecoder.decode(buffer, offset);
                algorithm.onEtfUpdate(etf);
                break;
            }
            case 1206: {
                FutureUpdate future = (FutureUpdate) futureUpdateDecoder.decode(buffer, offset);
                algorithm.onFutureUpdate(future);
                break;
            }
            case 1207: {
                IndexUpdate index = (IndexUpdate) indexUpdateDecoder.decode(buffer, offset);
                algorithm.onIndexUpdate(index);
                break;
            }
            case 1208: {
                OptionUpdate option = (OptionUpdate) optionUpdateDecoder.decode(buffer, offset);
                algorithm.onOptionUpdate(option);
                break;
            }
            case 1209: {
                SyntheticUpdate synthetic = (SyntheticUpdate) syntheticUpdateDecoder.decode(buffer, offset);
                algorithm.onSyntheticUpdate(synthetic);
                break;
            }
            case 1210: {
                // No cast is written in this case. The line compiles only because this decoder's
                // decode result is already assignable to CfdUpdate, whereas every other case casts
                // explicitly.
                CfdUpdate cfd = cfdUpdateDecoder.decode(buffer, offset);
                algorithm.onCfdUpdate(cfd);
                break;
            }
            // Any code without a case, including 0 or a gap such as 1020, goes to
            // ReliableServiceInvoker.invoke with all six arguments unchanged. This is the only
            // path on which historical and length are passed on anywhere.
            default:
                super.invoke(historical, messageType, buffer, offset, length, algorithm);
                break;
        }
    }
}
