/*
 * Groups, for one context, the reusable request objects, the FIX request decoders and the FIX
 * event and reject encoders. Request objects and the decoders that need no clock are built in
 * field initializers. Decoders and encoders that take the clock or the two flags are built in the
 * constructor. Both custom-fields decoders receive the same value cache, attribute cache and
 * attribute list, so every decoder built on either one works through that single shared state.
 */
package lansaren.ember.service.gateway.trade.lansaren;

import lansaren.anvil.util.AsciiStringFlyweight;
import lansaren.anvil.util.CachedFactory;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.ember.message.trade.CustomAttribute;
import lansaren.ember.message.trade.MutableCustomAttribute;
import lansaren.ember.message.trade.MutableOrderCancelRequest;
import lansaren.ember.message.trade.MutableOrderMassCancelRequest;
import lansaren.ember.message.trade.MutableOrderMassStatusRequest;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderReplaceRequest;
import lansaren.ember.message.trade.MutableOrderStatusRequest;
import lansaren.ember.message.trade.oms.MutablePositionRequest;
import lansaren.ember.service.gateway.trade.lansaren.decoder.CustomFieldsFixDecoder;
import lansaren.ember.service.gateway.trade.lansaren.decoder.OrderCancelRequestFixDecoder;
import lansaren.ember.service.gateway.trade.lansaren.decoder.OrderMassCancelRequestFixDecoder;
import lansaren.ember.service.gateway.trade.lansaren.decoder.OrderMassStatusRequestFixDecoder;
import lansaren.ember.service.gateway.trade.lansaren.decoder.OrderNewRequestFixDecoder;
import lansaren.ember.service.gateway.trade.lansaren.decoder.OrderReplaceRequestFixDecoder;
import lansaren.ember.service.gateway.trade.lansaren.decoder.OrderStatusRequestFixDecoder;
import lansaren.ember.service.gateway.trade.lansaren.decoder.PositionRequestFixDecoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderCancelEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderCancelRejectEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderCancelRejectExceptionFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderNewEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderNewRejectExceptionFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderPendingCancelEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderPendingNewEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderPendingReplaceEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderRejectEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderReplaceEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderReplaceRejectEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderReplaceRejectExceptionFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderRestateEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderStatusEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderTradeCancelEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderTradeCorrectEventFixEncoder;
import lansaren.ember.service.gateway.trade.lansaren.encoder.OrderTradeReportEventFixEncoder;
import lansaren.util.collections.generated.ObjectArrayList;

/**
 * Every member is final and set once, either by an initializer or by the constructor, so a
 * context's codecs are fixed once it is built.
 */
final class CodecContext
{
    /**
     * Sixteen is both the size given to each CachedFactory and the argument passed to the
     * attribute list's constructor. What a CachedFactory does beyond that size is up to that
     * class.
     */
    protected static final int CUSTOM_ATTRIBUTES_CACHE_SIZE = 16;


    /**
     * One mutable request object is allocated with the context for each request type. The seven
     * types match the seven request decoders below: new, cancel, replace, status, mass cancel,
     * mass status and position.
     */
    protected final MutableOrderNewRequest                  orderNewRequest = new MutableOrderNewRequest();
    protected final MutableOrderCancelRequest               orderCancelRequest = new MutableOrderCancelRequest();
    protected final MutableOrderReplaceRequest              orderReplaceRequest = new MutableOrderReplaceRequest();
    protected final MutableOrderStatusRequest               orderStatusRequest = new MutableOrderStatusRequest();
    protected final MutableOrderMassCancelRequest           orderMassCancelRequest = new MutableOrderMassCancelRequest();
    protected final MutableOrderMassStatusRequest           orderMassStatusRequest = new MutableOrderMassStatusRequest();
    protected final MutablePositionRequest                  positionRequest = new MutablePositionRequest();
    // Decoder helpers
    protected final CachedFactory<AsciiStringFlyweight> attributeValueCache = new CachedFactory<>(CUSTOM_ATTRIBUTES_CACHE_SIZE, AsciiStringFlyweight::new);
    /**
     * Field initializers run in textual order before the constructor body. The two caches and the
     * list must therefore stay above the custom-fields decoders that take them; moved below, those
     * initializers would refer to fields not yet set.
     */
    protected final CachedFactory<MutableCustomAttribute> attributeCache =
        new CachedFactory<>(CUSTOM_ATTRIBUTES_CACHE_SIZE, MutableCustomAttribute::new);
    /**
     * This single list is handed to both custom-fields decoders, so both write custom attributes
     * into the same collection.
     */
    protected final ObjectArrayList<CustomAttribute>  attributeList =
            new ObjectArrayList<>( CUSTOM_ATTRIBUTES_CACHE_SIZE );

    // Decoders
    protected final CustomFieldsFixDecoder customFieldsDecoderWithoutText =
        new CustomFieldsFixDecoder(attributeValueCache, attributeCache, attributeList, false);

    /**
     * The true flag is the only difference from the decoder above. The new and replace request
     * decoders use this one, while the cancel and status request decoders use the false one.
     */
    protected final CustomFieldsFixDecoder customFieldsDecoderWithText =
        new CustomFieldsFixDecoder(attributeValueCache, attributeCache, attributeList, true);

    protected final OrderNewRequestFixDecoder               orderNewRequestDecoder =
            new OrderNewRequestFixDecoder( customFieldsDecoderWithText );
    protected final OrderCancelRequestFixDecoder            orderCancelRequestDecoder =
            new OrderCancelRequestFixDecoder( customFieldsDecoderWithoutText );
    protected final OrderReplaceRequestFixDecoder           orderReplaceRequestDecoder =
            new OrderReplaceRequestFixDecoder( customFieldsDecoderWithText );
    /**
     * These four decoders need the epoch clock, so they are assigned in the constructor. The mass
     * status, mass cancel and position decoders get no custom-fields decoder at all.
     */
    protected final OrderStatusRequestFixDecoder            orderStatusRequestDecoder;
    protected final OrderMassStatusRequestFixDecoder        orderMassStatusRequestDecoder;
    protected final OrderMassCancelRequestFixDecoder        orderMassCancelRequestDecoder;
    protected final PositionRequestFixDecoder               positionRequestDecoder;

    // Encoders
    protected final OrderPendingNewEventFixEncoder          orderPendingNewEventEncoder;
    protected final OrderNewEventFixEncoder                 orderNewEventEncoder;
    protected final OrderRejectEventFixEncoder              orderRejectEventEncoder;
    protected final OrderPendingCancelEventFixEncoder       orderPendingCancelEventEncoder;
    protected final OrderCancelEventFixEncoder              orderCancelEventEncoder;
    protected final OrderCancelRejectEventFixEncoder        orderCancelRejectEventEncoder;
    protected final OrderPendingReplaceEventFixEncoder      orderPendingReplaceEventEncoder;
    protected final OrderReplaceEventFixEncoder             orderReplaceEventEncoder;
    protected final OrderReplaceRejectEventFixEncoder       orderReplaceRejectEventEncoder;
    protected final OrderTradeReportEventFixEncoder         orderTradeReportEventEncoder;
    protected final OrderTradeCancelEventFixEncoder         orderTradeCancelEventEncoder;
    protected final OrderTradeCorrectEventFixEncoder        orderTradeCorrectEventEncoder;
    protected final OrderStatusEventFixEncoder              orderStatusEventEncoder;
    protected final OrderRestateEventFixEncoder             orderRestateEventEncoder;
    protected final OrderNewRejectExceptionFixEncoder       orderNewRejectEncoder;
    protected final OrderCancelRejectExceptionFixEncoder    orderCancelRejectEncoder;
    protected final OrderReplaceRejectExceptionFixEncoder   orderReplaceRejectEncoder;


    /**
     * The epochClock reaches four decoders: status, mass status, mass cancel and position. It also
     * reaches the cancel-reject and replace-reject event encoders and the three reject exception
     * encoders. The useSequence and useCustomAttributes flags reach only the fourteen event
     * encoders.
     */
    public CodecContext(EpochClock epochClock, boolean useSequence, boolean useCustomAttributes)
    {
        // Of the decoders built in the constructor, only the status request decoder also takes a
        // custom-fields decoder, the variant without text.
        this.orderStatusRequestDecoder =
                new OrderStatusRequestFixDecoder( epochClock, customFieldsDecoderWithoutText );
        this.orderMassStatusRequestDecoder =
                new OrderMassStatusRequestFixDecoder( epochClock );
        this.orderMassCancelRequestDecoder =
                new OrderMassCancelRequestFixDecoder( epochClock );
        this.positionRequestDecoder = new PositionRequestFixDecoder( epochClock );

        // Both flags go to each event encoder in the same order, useSequence first. Since both are
        // booleans, the compiler would not catch the two being swapped in any of these calls.
        this.orderPendingNewEventEncoder =
                new OrderPendingNewEventFixEncoder( useSequence, useCustomAttributes );
        this.orderNewEventEncoder =
                new OrderNewEventFixEncoder( useSequence, useCustomAttributes );
        this.orderRejectEventEncoder =
                new OrderRejectEventFixEncoder( useSequence, useCustomAttributes );
        this.orderPendingCancelEventEncoder =
                new OrderPendingCancelEventFixEncoder( useSequence, useCustomAttributes );
        this.orderCancelEventEncoder =
                new OrderCancelEventFixEncoder( useSequence, useCustomAttributes );
        // Unlike the other event encoders, this one and the replace-reject event encoder also take
        // the clock, placed before the two flags.
        this.orderCancelRejectEventEncoder =
                new OrderCancelRejectEventFixEncoder( epochClock, useSequence, useCustomAttributes );
        this.orderPendingReplaceEventEncoder =
                new OrderPendingReplaceEventFixEncoder( useSequence, useCustomAttributes );
        this.orderReplaceEventEncoder =
                new OrderReplaceEventFixEncoder( useSequence, useCustomAttributes );
        this.orderReplaceRejectEventEncoder =
                new OrderReplaceRejectEventFixEncoder( epochClock, useSequence, useCustomAttributes );
        this.orderTradeReportEventEncoder =
                new OrderTradeReportEventFixEncoder( useSequence, useCustomAttributes );
        this.orderTradeCancelEventEncoder =
                new OrderTradeCancelEventFixEncoder( useSequence, useCustomAttributes );
        this.orderTradeCorrectEventEncoder =
                new OrderTradeCorrectEventFixEncoder( useSequence, useCustomAttributes );
        this.orderStatusEventEncoder =
                new OrderStatusEventFixEncoder( useSequence, useCustomAttributes );
        this.orderRestateEventEncoder =
                new OrderRestateEventFixEncoder( useSequence, useCustomAttributes );
        // The three exception encoders take only the clock and none of the flags.
        this.orderNewRejectEncoder = new OrderNewRejectExceptionFixEncoder( epochClock );
        this.orderCancelRejectEncoder = new OrderCancelRejectExceptionFixEncoder( epochClock );
        this.orderReplaceRejectEncoder = new OrderReplaceRejectExceptionFixEncoder( epochClock );
    }
}
