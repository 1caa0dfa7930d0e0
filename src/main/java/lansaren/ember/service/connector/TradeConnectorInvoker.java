/*
 * Routes each incoming message to a TradeConnector according to its numeric message type. The
 * invoke method picks the decoder registered for that type, decodes the message from the buffer at
 * the given offset, and passes the decoded object to the matching connector callback. Every
 * decoder is built once as a field and reused across calls. The order decoders share one attribute
 * list and one decoder factory, and the instrument-update decoders share a second pair of the same
 * kind. Any type not listed in the switch goes unchanged to the parent ReliableServiceInvoker,
 * which is also the only place that receives the historical flag and the length.
 */
package lansaren.ember.service.connector;

import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.message.ShutdownRequestDecoder;
import lansaren.anvil.service.ReliableServiceInvoker;
import lansaren.anvil.util.CachedFactory;
import lansaren.anvil.util.buffer.Buffer;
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
import lansaren.ember.message.trade.OrderCancelEvent;
import lansaren.ember.message.trade.OrderCancelEventDecoder;
import lansaren.ember.message.trade.OrderCancelRejectEvent;
import lansaren.ember.message.trade.OrderCancelRejectEventDecoder;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderCancelRequestDecoder;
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
import lansaren.util.collections.generated.LongArrayList;
import lansaren.util.collections.generated.ObjectArrayList;

/**
 *  Invoker for messages dealt with Trade Connectors.
 */
class TradeConnectorInvoker extends ReliableServiceInvoker<TradeConnector> {

    /**
     * Decoder for message type 2, the only non-trading message this class handles itself.
     */
    protected final ShutdownRequestDecoder shutdownRequestDecoder = new ShutdownRequestDecoder();

    /**
     * This one list instance is handed to all seventeen order request and event decoders below, so
     * they all work with the same attribute storage rather than each holding its own.
     */
    protected final ObjectArrayList<CustomAttribute> tradeAttributes = new ObjectArrayList<>(16);
    /**
     * Shared by the same seventeen order decoders as the list above; the lambda is how this
     * factory makes a new CustomAttributeDecoder when it needs one.
     */
    protected final CachedFactory<CustomAttributeDecoder> tradeAttributeDecoders = new CachedFactory<>(16, () -> new CustomAttributeDecoder());

    /**
     * The four request decoders serve types 1001 to 1004 in the order declared here: new, cancel,
     * replace and status.
     */
    protected final OrderNewRequestDecoder         orderNewRequestDecoder =         new OrderNewRequestDecoder(tradeAttributes, tradeAttributeDecoders);
    protected final OrderCancelRequestDecoder      orderCancelRequestDecoder =      new OrderCancelRequestDecoder(tradeAttributes, tradeAttributeDecoders);
    protected final OrderReplaceRequestDecoder     orderReplaceRequestDecoder =     new OrderReplaceRequestDecoder(tradeAttributes, tradeAttributeDecoders);
    protected final OrderStatusRequestDecoder      orderStatusRequestDecoder =      new OrderStatusRequestDecoder(tradeAttributes, tradeAttributeDecoders);

    /**
     * The order event decoders serve types 1011 to 1019, then 1021 to 1023, then 1026; there is no
     * decoder for 1020, 1024 or 1025, so those types reach the default branch.
     */
    protected final OrderPendingNewEventDecoder    orderPendingNewEventDecoder =    new OrderPendingNewEventDecoder(tradeAttributes, tradeAttributeDecoders);
    protected final OrderNewEventDecoder           orderNewEventDecoder =           new OrderNewEventDecoder(tradeAttributes, tradeAttributeDecoders);
    protected final OrderRejectEventDecoder        orderRejectEventDecoder =        new OrderRejectEventDecoder(tradeAttributes, tradeAttributeDecoders);
    protected final OrderPendingCancelEventDecoder orderPendingCancelEventDecoder = new OrderPendingCancelEventDecoder(tradeAttributes, tradeAttributeDecoders);
    protected final OrderCancelEventDecoder        orderCancelEventDecoder =        new OrderCancelEventDecoder(tradeAttributes, tradeAttributeDecoders);
    protected final OrderCancelRejectEventDecoder  orderCancelRejectEventDecoder =  new OrderCancelRejectEventDecoder(tradeAttributes, tradeAttributeDecoders);
    protected final OrderPendingReplaceEventDecoder orderPendingReplaceEventDecoder = new OrderPendingReplaceEventDecoder(tradeAttributes, tradeAttributeDecoders);
    protected final OrderReplaceEventDecoder       orderReplaceEventDecoder =       new OrderReplaceEventDecoder(tradeAttributes, tradeAttributeDecoders);
    protected final OrderReplaceRejectEventDecoder orderReplaceRejectEventDecoder = new OrderReplaceRejectEventDecoder(tradeAttributes, tradeAttributeDecoders);
    protected final OrderTradeReportEventDecoder   orderTradeReportEventDecoder =   new OrderTradeReportEventDecoder(tradeAttributes, tradeAttributeDecoders);
    protected final OrderTradeCancelEventDecoder   orderTradeCancelEventDecoder =   new OrderTradeCancelEventDecoder(tradeAttributes, tradeAttributeDecoders);
    protected final OrderTradeCorrectEventDecoder  orderTradeCorrectEventDecoder =  new OrderTradeCorrectEventDecoder(tradeAttributes, tradeAttributeDecoders);
    protected final OrderStatusEventDecoder        orderStatusEventDecoder =        new OrderStatusEventDecoder(tradeAttributes, tradeAttributeDecoders);


    /**
     * Passed only to bondUpdateDecoder; no other instrument decoder takes a coupon-date list.
     */
    protected final LongArrayList couponDates = new LongArrayList(32);
    /**
     * Passed to all ten instrument-update decoders, so they share one attribute list just as the
     * order decoders share tradeAttributes.
     */
    protected final ObjectArrayList<InstrumentAttribute> instrumentAttributes = new ObjectArrayList<>(32);
    protected final CachedFactory<InstrumentAttributeDecoder> instrumentAttributeDecoders = new CachedFactory<>(32, () -> new InstrumentAttributeDecoder());
    /**
     * Passed only to syntheticUpdateDecoder, which alone also needs a leg list and a leg decoder
     * factory.
     */
    protected final ObjectArrayList<SyntheticLeg> syntheticLegs = new ObjectArrayList<>(2);
    protected final CachedFactory<SyntheticLegDecoder> syntheticLegsDecoders = new CachedFactory<>(32, () -> new SyntheticLegDecoder());

    /**
     * The bond decoder takes couponDates ahead of the shared attribute list and factory; the other
     * instrument decoders take only that shared pair.
     */
    protected final BondUpdateDecoder bondUpdateDecoder = new BondUpdateDecoder(couponDates, instrumentAttributes, instrumentAttributeDecoders);
    protected final CurrencyUpdateDecoder currencyUpdateDecoder = new CurrencyUpdateDecoder(instrumentAttributes, instrumentAttributeDecoders);
    protected final CustomInstrumentUpdateDecoder customInstrumentUpdateDecoder = new CustomInstrumentUpdateDecoder(instrumentAttributes, instrumentAttributeDecoders);
    protected final EquityUpdateDecoder equityUpdateDecoder = new EquityUpdateDecoder(instrumentAttributes, instrumentAttributeDecoders);
    protected final EtfUpdateDecoder etfUpdateDecoder = new EtfUpdateDecoder(instrumentAttributes, instrumentAttributeDecoders);
    protected final FutureUpdateDecoder futureUpdateDecoder = new FutureUpdateDecoder(instrumentAttributes, instrumentAttributeDecoders);
    protected final IndexUpdateDecoder indexUpdateDecoder = new IndexUpdateDecoder(instrumentAttributes, instrumentAttributeDecoders);
    protected final OptionUpdateDecoder optionUpdateDecoder = new OptionUpdateDecoder(instrumentAttributes, instrumentAttributeDecoders);
    /**
     * The argument order here is both lists first and then both factories, so a new argument has
     * to keep the attribute and leg items paired in the same positions.
     */
    protected final SyntheticUpdateDecoder syntheticUpdateDecoder = new SyntheticUpdateDecoder(instrumentAttributes, syntheticLegs, instrumentAttributeDecoders, syntheticLegsDecoders);
    protected final CfdUpdateDecoder cfdUpdateDecoder = new CfdUpdateDecoder(instrumentAttributes, instrumentAttributeDecoders);

    /**
     * Decodes and dispatches in one step: each handled case reads the message at buffer and
     * offset, then calls one connector method with the result, and nothing is returned to the
     * caller.
     */
    @Override
    public void invoke(boolean historical, int messageType, Buffer buffer, int offset, int length, TradeConnector connector) {
        // The case values are the wire message types. Gaps in the numbering, such as 1020, are not
        // errors here: 1020 matches no case, falls to default and is passed on to super.invoke.
        switch (messageType) {
            // Type 2 is a shutdown request; it is sent to the connector like any other message,
            // without any special handling in this class.
            case 2: {
                ShutdownRequest shutdownRequest = shutdownRequestDecoder.decode(buffer, offset);
                connector.onShutdownRequest(shutdownRequest);
                break;
            }
            // Types 1001 to 1004 are requests sent to the connector for new, cancel, replace and
            // status handling.
            case 1001: {
                final OrderNewRequest newOrder = orderNewRequestDecoder.decode(buffer, offset);
                connector.onNewOrderRequest(newOrder);
                break;
            }
            case 1002: {
                final OrderCancelRequest cancelOrder = orderCancelRequestDecoder.decode(buffer, offset);
                connector.onCancelOrderRequest(cancelOrder);
                break;
            }
            case 1003: {
                final OrderReplaceRequest replaceOrder = orderReplaceRequestDecoder.decode(buffer, offset);
                connector.onReplaceOrderRequest(replaceOrder);
                break;
            }
            case 1004: {
                final OrderStatusRequest orderStatusRequest = orderStatusRequestDecoder.decode(buffer, offset);
                connector.onOrderStatusRequest(orderStatusRequest);
                break;
            }
            // Types 1011 to 1019 are order lifecycle events: three each for new, cancel and
            // replace, covering the pending, done and rejected states.
            case 1011: {
                final OrderPendingNewEvent orderPendingNew = orderPendingNewEventDecoder.decode(buffer, offset);
                connector.onOrderPendingNewEvent(orderPendingNew);
                break;
            }
            case 1012: {
                final OrderNewEvent orderNew = orderNewEventDecoder.decode(buffer, offset);
                connector.onOrderNewEvent(orderNew);
                break;
            }
            case 1013: {
                final OrderRejectEvent orderReject = orderRejectEventDecoder.decode(buffer, offset);
                connector.onOrderRejectEvent(orderReject);
                break;
            }
            case 1014: {
                final OrderPendingCancelEvent orderPendingCancel = orderPendingCancelEventDecoder.decode(buffer, offset);
                connector.onOrderPendingCancelEvent(orderPendingCancel);
                break;
            }
            case 1015: {
                final OrderCancelEvent orderCancel = orderCancelEventDecoder.decode(buffer, offset);
                connector.onOrderCancelEvent(orderCancel);
                break;
            }
            case 1016: {
                final OrderCancelRejectEvent orderCancelReject = orderCancelRejectEventDecoder.decode(buffer, offset);
                connector.onOrderCancelRejectEvent(orderCancelReject);
                break;
            }
            case 1017: {
                final OrderPendingReplaceEvent orderPendingReplace = orderPendingReplaceEventDecoder.decode(buffer, offset);
                connector.onOrderPendingReplaceEvent(orderPendingReplace);
                break;
            }
            case 1018: {
                final OrderReplaceEvent orderReplace = orderReplaceEventDecoder.decode(buffer, offset);
                connector.onOrderReplaceEvent(orderReplace);
                break;
            }
            case 1019: {
                final OrderReplaceRejectEvent orderReplaceReject = orderReplaceRejectEventDecoder.decode(buffer, offset);
                connector.onOrderReplaceRejectEvent(orderReplaceReject);
                break;
            }
            // From here on the cases have no braces, so their local variables share the scope of
            // the whole switch block; any new case written this way needs a variable name not used
            // by another unbraced case.
            case 1021:
                final OrderTradeReportEvent tradeReport = orderTradeReportEventDecoder.decode(buffer, offset);
                connector.onOrderTradeReportEvent(tradeReport);
                break;
            // Type 1022 reports a cancelled trade; it sits next to 1021 and 1023 in the same group
            // of trade events.
            case 1022:
                final OrderTradeCancelEvent tradeCancel = orderTradeCancelEventDecoder.decode(buffer, offset);
                connector.onOrderTradeCancelEvent(tradeCancel);
                break;
            case 1023:
                final OrderTradeCorrectEvent tradeCorrect = orderTradeCorrectEventDecoder.decode(buffer, offset);
                connector.onOrderTradeCorrectEvent(tradeCorrect);
                break;
            // Type 1026 stands apart from the trade-event group; types 1024 and 1025 have no case
            // and fall to default.
            case 1026:
                final OrderStatusEvent orderStatusEvent = orderStatusEventDecoder.decode(buffer, offset);
                connector.onOrderStatusEvent(orderStatusEvent);
                break;

            // Types 1201 to 1210 are instrument updates, one per decoder declared above, in
            // declaration order.
            case 1201:
                // The bond update is the only one decoded with the coupon-date list as well as the
                // shared instrument attributes.
                final BondUpdate bond = bondUpdateDecoder.decode(buffer, offset);
                connector.onBondUpdate(bond);
                break;
            case 1202:
                final CurrencyUpdate currency = currencyUpdateDecoder.decode(buffer, offset);
                connector.onCurrencyUpdate(currency);
                break;
            case 1203:
                final CustomInstrumentUpdate customInstrument = customInstrumentUpdateDecoder.decode(buffer, offset);
                connector.onCustomInstrumentUpdate(customInstrument);
                break;
            case 1204:
                final EquityUpdate equity = equityUpdateDecoder.decode(buffer, offset);
                connector.onEquityUpdate(equity);
                break;
            case 1205:
                final EtfUpdate etf = etfUpdateDecoder.decode(buffer, offset);
                connector.onEtfUpdate(etf);
                break;
            case 1206:
                final FutureUpdate future = futureUpdateDecoder.decode(buffer, offset);
                connector.onFutureUpdate(future);
                break;
            case 1207:
                final IndexUpdate index = indexUpdateDecoder.decode(buffer, offset);
                connector.onIndexUpdate(index);
                break;
            case 1208:
                final OptionUpdate option = optionUpdateDecoder.decode(buffer, offset);
                connector.onOptionUpdate(option);
                break;
            case 1209:
                // The synthetic update is decoded with both the shared attribute list and the
                // synthetic leg list, plus a factory for each.
                final SyntheticUpdate synthetic = syntheticUpdateDecoder.decode(buffer, offset);
                connector.onSyntheticUpdate(synthetic);
                break;
            case 1210:
                // Type 1210 is the last instrument update handled here; a higher number such as
                // 1211 reaches default.
                final CfdUpdate cfd = cfdUpdateDecoder.decode(buffer, offset);
                connector.onCfdUpdate(cfd);
                break;

            // Every unmatched type, including 2's neighbours and the numbering gaps above, goes to
            // the parent with all six arguments unchanged, so the parent decides what to do with
            // types this class does not know.
            default: {
                // This is the only call in invoke that passes on historical and length, which the
                // cases above never read.
                super.invoke(historical, messageType, buffer, offset, length, connector);
            }
        }
    }
}
