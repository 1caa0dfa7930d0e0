/*
 * Tests that each message type comes back unchanged after encoding and decoding, using order,
 * trade event, synthetic, bond and risk messages. Each test builds a mutable message, passes it
 * through roundTrip, and compares the toString of the input with that of the result, so any field
 * lost or altered shows up in one assertion. Decoders of nested messages take lists to fill and
 * CachedFactory pools of item decoders. One test decodes twice with the same decoder to check that
 * the list is refilled rather than grown. Optional fields that are never set are checked to decode
 * as absent, not as a default value.
 */
package lansaren.ember.message;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.CachedFactory;
import lansaren.anvil.util.buffer.UnsafeBuffer;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.ember.message.common.MessageDecoder;
import lansaren.ember.message.risk.MutableRiskCondition;
import lansaren.ember.message.risk.MutableRiskLimit;
import lansaren.ember.message.risk.MutableRiskTableCommand;
import lansaren.ember.message.risk.MutableRiskUpdateRequest;
import lansaren.ember.message.risk.ProjectionKey;
import lansaren.ember.message.risk.RiskCondition;
import lansaren.ember.message.risk.RiskLimit;
import lansaren.ember.message.risk.RiskTableCommand;
import lansaren.ember.message.risk.RiskTableCommandType;
import lansaren.ember.message.risk.RiskUpdateRequestDecoder;
import lansaren.ember.message.risk.RiskUpdateRequestEncoder;
import lansaren.ember.message.smd.BondUpdateDecoder;
import lansaren.ember.message.smd.BondUpdateEncoder;
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.InstrumentAttributeDecoder;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.smd.MutableBondUpdate;
import lansaren.ember.message.smd.MutableInstrumentAttribute;
import lansaren.ember.message.smd.MutableSyntheticLeg;
import lansaren.ember.message.smd.MutableSyntheticUpdate;
import lansaren.ember.message.smd.SyntheticLeg;
import lansaren.ember.message.smd.SyntheticLegDecoder;
import lansaren.ember.message.smd.SyntheticUpdateDecoder;
import lansaren.ember.message.smd.SyntheticUpdateEncoder;
import lansaren.ember.message.trade.CustomAttribute;
import lansaren.ember.message.trade.CustomAttributeDecoder;
import lansaren.ember.message.trade.MultiLegReportingType;
import lansaren.ember.message.trade.MutableCustomAttribute;
import lansaren.ember.message.trade.MutableOrderListRequest;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.OrderFlagsHelper;
import lansaren.ember.message.trade.OrderListRequestDecoder;
import lansaren.ember.message.trade.OrderListRequestEncoder;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderNewRequestDecoder;
import lansaren.ember.message.trade.OrderNewRequestEncoder;
import lansaren.ember.message.trade.OrderStatus;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.message.trade.OrderTradeReportEventDecoder;
import lansaren.ember.message.trade.OrderTradeReportEventEncoder;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.Side;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.util.collections.generated.LongArrayList;
import lansaren.util.collections.generated.ObjectArrayList;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Each test is self-contained and builds its messages fresh, so no state is shared between tests.
 */
class MessageCodecTest {

    /** Encodes into a buffer of exactly offset + size bytes (so a wrong size fails) and decodes it again. */
    private static <M, D> D roundTrip(M message, MonoEncoder<M> encoder, MessageDecoder<D> decoder) {
        // The message starts at offset 3 rather than 0, so an encoder or decoder that ignores its
        // offset reads or writes the wrong bytes and fails the comparison.
        final UnsafeBuffer buffer = new UnsafeBuffer(new byte[3 + encoder.size(message)]);
        encoder.encode(message, buffer, 3);
        return decoder.decode(buffer, 3);
    }

    /**
     * Builds a list holding one custom attribute, enough to test that repeated groups are encoded.
     */
    private static ObjectArrayList<CustomAttribute> attributes(int key, String value) {
        final MutableCustomAttribute attribute = new MutableCustomAttribute();
        attribute.setKey(key);
        attribute.setValue(value);
        final ObjectArrayList<CustomAttribute> attributes = new ObjectArrayList<>();
        attributes.add(attribute);
        return attributes;
    }

    /**
     * Both orders built here share every field except the id and the limit price, so any
     * difference after decoding comes from those two values or from the extra fields a test adds.
     */
    private static MutableOrderNewRequest newOrder(String orderId, String limitPrice) {
        final MutableOrderNewRequest request = new MutableOrderNewRequest();
        // AlphanumericCodec packs these short ids into long values, the form the message fields
        // hold.
        request.setSourceId(AlphanumericCodec.encode("GW1"));
        request.setDestinationId(AlphanumericCodec.encode("SIM"));
        request.setTimestamp(1_700_000_000_123L);
        request.setOrderId(orderId);
        request.setSymbol("AAPL");
        request.setInstrumentType(InstrumentType.EQUITY);
        request.setSide(Side.SELL_SHORT);
        request.setOrderType(OrderType.LIMIT);
        request.setTimeInForce(TimeInForce.GOOD_TILL_CANCEL);
        request.setQuantity(Decimal64Utils.parse("100"));
        request.setLimitPrice(Decimal64Utils.parse(limitPrice));
        return request;
    }

    @Test
    void orderRequestsSurviveEncodeAndDecode() {
        final MutableOrderNewRequest request = newOrder("order-1", "12.5");
        // The fields set below are optional ones that newOrder leaves out, so they are covered
        // when present.
        request.setSequence(42);
        request.setCurrency(AlphanumericCodec.encode("USD"));
        request.setTraderId(new StringBuilder("trader-1"));
        request.setParentSourceId(AlphanumericCodec.encode("ALGO"));
        // Only the manual flag is set, so the decoded flags must equal MANUAL exactly.
        OrderFlagsHelper.setManual(request);
        request.setAttributes(attributes(6001, "custom value"));

        // The toString comparison covers every field at once; the assertions after it check single
        // values directly.
        final MutableOrderNewRequest decoded = roundTrip(request, OrderNewRequestEncoder.INSTANCE, new OrderNewRequestDecoder());
        assertEquals(request.toString(), decoded.toString());
        assertEquals(OrderFlagsHelper.MANUAL, decoded.getFlags());
        assertEquals("trader-1", decoded.getTraderId().toString());
        // Account, expire time, stop price and exchange id were never set, so each must decode as
        // absent.
        assertFalse(decoded.hasAccount() || decoded.hasExpireTime() || decoded.hasStopPrice() || decoded.hasExchangeId());

        final MutableOrderListRequest list = new MutableOrderListRequest();
        list.setDestinationId(AlphanumericCodec.encode("SIM"));
        final ObjectArrayList<OrderNewRequest> orders = new ObjectArrayList<>();
        orders.add(request);
        // The second order has no attributes, so one list mixes an order with optional fields and
        // one without.
        orders.add(newOrder("order-2", "13"));
        list.setOrders(orders);

        final ObjectArrayList<OrderNewRequest> decodedOrders = new ObjectArrayList<>();
        // The decoder fills decodedOrders and takes the decoders for each order and attribute from
        // the two pools.
        final OrderListRequestDecoder decoder = new OrderListRequestDecoder(new ObjectArrayList<>(), decodedOrders,
                new CachedFactory<>(CustomAttributeDecoder::new), new CachedFactory<>(OrderNewRequestDecoder::new));
        // The first decode result is thrown away. The second decode with the same decoder is the
        // one checked, to cover reuse of the filled lists.
        roundTrip(list, OrderListRequestEncoder.INSTANCE, decoder);
        final MutableOrderListRequest decodedList = roundTrip(list, OrderListRequestEncoder.INSTANCE, decoder);
        assertEquals(list.toString(), decodedList.toString());
        assertEquals(2, decodedOrders.size()); // refilled on each decode, not appended to
        // Two separate objects show that each list entry gets its own decoder from the pool and
        // not the same instance twice.
        assertNotSame(decodedOrders.get(0), decodedOrders.get(1));
    }

    @Test
    void absentEventFieldsStayAbsent() {
        // Only four fields are set, so nearly every optional field of the event is absent.
        final MutableOrderTradeReportEvent event = new MutableOrderTradeReportEvent();
        event.setOrderId("order-1");
        event.setOrderStatus(OrderStatus.PARTIALLY_FILLED);
        event.setTradeQuantity(Decimal64Utils.parse("5"));
        event.setMultiLegReportingType(MultiLegReportingType.SINGLE_SECURITY);

        final OrderTradeReportEvent decoded = roundTrip(event, OrderTradeReportEventEncoder.INSTANCE,
                new OrderTradeReportEventDecoder(new ObjectArrayList<>(), new CachedFactory<>(CustomAttributeDecoder::new)));
        assertEquals(event.toString(), decoded.toString());
        // Each optional field left unset must report itself as absent after decoding.
        assertFalse(decoded.hasSequence() || decoded.hasSourceId() || decoded.hasTradePrice() || decoded.hasCommission()
                || decoded.hasSettlementDate() || decoded.hasSide() || decoded.hasAggressorSide() || decoded.hasEventId()
                || decoded.hasAttributes() || decoded.hasInstrumentType());
        // Absent attributes decode as null, not as an empty list.
        assertNull(decoded.getAttributes());
    }

    @Test
    void instrumentAndRiskMessagesSurviveEncodeAndDecode() {
        final MutableSyntheticUpdate synthetic = new MutableSyntheticUpdate();
        synthetic.setSymbol("ESH5-ESM5");
        synthetic.setInstrumentType(InstrumentType.SYNTHETIC);
        synthetic.setTick(Decimal64Utils.parse("0.25"));
        synthetic.setRule("ESH5 - ESM5");
        final ObjectArrayList<SyntheticLeg> legs = new ObjectArrayList<>();
        // The first leg gets ratio 1 because the list is still empty; the second gets -1.
        for (String symbol : new String[] {"ESH5", "ESM5"}) {
            final MutableSyntheticLeg leg = new MutableSyntheticLeg();
            leg.setSymbol(symbol);
            leg.setRatio(Decimal64Utils.fromLong(legs.isEmpty() ? 1 : -1));
            legs.add(leg);
        }
        synthetic.setLegs(legs);
        final MutableInstrumentAttribute attribute = new MutableInstrumentAttribute();
        attribute.setKey("minOrderSize");
        attribute.setValue("10");
        final ObjectArrayList<InstrumentAttribute> attributes = new ObjectArrayList<>();
        attributes.add(attribute);
        synthetic.setAttributes(attributes);

        // One pool of attribute decoders is shared by the synthetic and bond decoders.
        final CachedFactory<InstrumentAttributeDecoder> attributeDecoders = new CachedFactory<>(InstrumentAttributeDecoder::new);
        final MutableSyntheticUpdate decodedSynthetic = roundTrip(synthetic, SyntheticUpdateEncoder.INSTANCE,
                new SyntheticUpdateDecoder(new ObjectArrayList<>(), new ObjectArrayList<>(), attributeDecoders,
                        new CachedFactory<>(SyntheticLegDecoder::new)));
        assertEquals(synthetic.toString(), decodedSynthetic.toString());
        // Besides the toString check, the decoded synthetic is compared by equals through copy(),
        // while the bond below is compared directly.
        assertEquals(synthetic, decodedSynthetic.copy());

        final MutableBondUpdate bond = new MutableBondUpdate();
        bond.setSymbol("T 4 1/2 05/34");
        bond.setInstrumentType(InstrumentType.BOND);
        bond.setCurrency(AlphanumericCodec.encode("USD"));
        bond.setCoupon(4.5);
        bond.setCouponFrequency(2);
        final LongArrayList couponDates = new LongArrayList();
        couponDates.add(1_731_628_800_000L);
        couponDates.add(1_747_267_200_000L);
        // Coupon dates go through a LongArrayList, which the bond decoder refills from the list
        // given to it.
        bond.setCouponDates(couponDates);
        final MutableBondUpdate decodedBond = roundTrip(bond, BondUpdateEncoder.INSTANCE,
                new BondUpdateDecoder(new LongArrayList(), new ObjectArrayList<>(), attributeDecoders));
        assertEquals(bond.toString(), decodedBond.toString());
        assertEquals(bond, decodedBond);

        final MutableRiskCondition condition = new MutableRiskCondition();
        condition.setProjectionKey(ProjectionKey.Symbol);
        condition.setValue("AAPL");
        final MutableRiskLimit limit = new MutableRiskLimit();
        limit.setName("MaxOrderSize");
        limit.setValue("1000");
        final MutableRiskTableCommand command = new MutableRiskTableCommand();
        command.setCmdType(RiskTableCommandType.INSERT);
        final ObjectArrayList<RiskCondition> conditions = new ObjectArrayList<>();
        conditions.add(condition);
        command.setConditions(conditions);
        final ObjectArrayList<RiskLimit> limits = new ObjectArrayList<>();
        limits.add(limit);
        command.setLimits(limits);
        // The delete command shares the condition list and sets no limits, so a command without
        // limits is also encoded and decoded.
        final MutableRiskTableCommand delete = new MutableRiskTableCommand();
        delete.setCmdType(RiskTableCommandType.DELETE);
        delete.setConditions(conditions);
        final ObjectArrayList<RiskTableCommand> commands = new ObjectArrayList<>();
        commands.add(command);
        commands.add(delete);
        final MutableRiskUpdateRequest request = new MutableRiskUpdateRequest();
        request.setRequestId("risk-1");
        request.setProjection("Symbol");
        request.setCommands(commands);

        // RiskUpdateRequestDecoder takes no lists or pools, and its result is checked only by
        // toString.
        assertEquals(request.toString(), roundTrip(request, RiskUpdateRequestEncoder.INSTANCE, new RiskUpdateRequestDecoder()).toString());
    }
}
