/*
 * Static helpers shared by the FIX encoders. The public add methods write a field only when its
 * value is present, treating empty strings, Long.MIN_VALUE and a NaN decimal as absent; two
 * overloads write a default instead. The get methods turn trading enums into the byte or string
 * codes used in FIX fields and throw IllegalArgumentException for any constant they do not map.
 * The protected add methods read one attribute from an order event or API message and write its
 * FIX tag using those mappings.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.ByteSequence;
import lansaren.anvil.util.StringUtil;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.efix.message.field.SecurityType;
import lansaren.ember.message.common.ApiMessage;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.trade.CustomAttribute;
import lansaren.ember.message.trade.MultiLegReportingType;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderStatus;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.Side;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.ember.message.trade.TradeApiMessage;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;
import lansaren.util.collections.generated.ObjectList;

public class FixEncoderUtil {

    public static void addString(int tag, CharSequence value, MessageBuilder builder) {
        if(StringUtil.isNotEmpty(value))
            builder.addString(tag, value);
    }

    /**
     * A null or empty value is replaced by the default, and the tag is always written, even when
     * the default is empty too. For example, value "" with default "ORD1" writes "ORD1".
     */
    public static void addString(int tag, CharSequence value, CharSequence defaultValue, MessageBuilder builder) {
        builder.addString(tag, StringUtil.isEmpty(value) ? defaultValue : value);
    }

    public static void addLong(int tag, long value, MessageBuilder builder) {
        if(value != Long.MIN_VALUE) {
            builder.addLong(tag, value);
        }
    }

    public static void addDecimal(int tag, @Decimal long value, MessageBuilder builder) {
        if (! Decimal64Utils.isNaN(value)) {
            builder.addDecimal64(tag, value);
        }
    }

    public static void addTimestamp(int tag, @Timestamp long value, MessageBuilder builder) {
        if (value != Long.MIN_VALUE) {
            builder.addTimestamp(tag, value);
        }
    }

    /**
     * A missing timestamp is replaced by the clock's current time, so this overload always writes
     * the tag.
     */
    public static void addTimestamp(int tag, @Timestamp long value, EpochClock defaultValue, MessageBuilder builder) {
        builder.addTimestamp(tag, value == Long.MIN_VALUE ? defaultValue.time() : value);
    }

    public static void addDate(int tag, @Timestamp long value, MessageBuilder builder) {
        if (value != Long.MIN_VALUE) {
            builder.addDate(tag, value);
        }
    }

    public static void addAlphanumeric(int tag, @Alphanumeric long value, MessageBuilder builder) {
        if(value != Long.MIN_VALUE) {
            builder.addAlphanumeric(tag, value);
        }
    }

    /**
     * Returns ASCII codes of the FIX OrdStatus characters, for example NEW gives 48 ('0') and
     * PENDING_NEW gives 65 ('A'). As with every enum switch here, a null argument throws
     * NullPointerException before the default branch is reached.
     */
    public static byte getOrderStatus(OrderStatus status) {
        switch (status) {
            case PENDING_NEW:
                return 65;
            case NEW:
                return 48;
            case REJECTED:
                return 56;
            case PENDING_CANCEL:
                return 54;
            case CANCELED:
                return 52;
            case PENDING_REPLACE:
                return 69;
            case REPLACED:
                return 53;
            case PARTIALLY_FILLED:
                return 49;
            case COMPLETELY_FILLED:
                return 50;
            case EXPIRED:
                return 67;
            case SUSPENDED:
                return 57;
            default:
                throw new IllegalArgumentException("Unsupported order status: " + status);
        }
    }

    /**
     * Side codes are ASCII characters: BUY is 49 ('1') and SELL is 50 ('2').
     */
    public static byte getSide(Side side) {
        switch (side) {
            case BUY:
                return 49;
            case SELL:
                return 50;
            case SELL_SHORT:
                return 53;
            case SELL_SHORT_EXEMPT:
                return 54;
            default:
                throw new IllegalArgumentException("Unsupported side: " + side);
        }
    }

    /**
     * EQUITY, ETF and INDEX all map to COMMON_STOCK, so for these three the mapping cannot be
     * reversed.
     */
    public static ByteSequence getSecurityType(InstrumentType instrumentType) {
        switch (instrumentType) {
            case EQUITY:
            case ETF:
            case INDEX:
                return SecurityType.COMMON_STOCK;
            case FX:
                return SecurityType.FOREIGN_EXCHANGE_CONTRACT;
            case FUTURE:
                return SecurityType.FUTURE;
            case OPTION:
                return SecurityType.OPTION;
            case BOND:
                return LansarenFixDialect.BOND_INSTRUMENT_TYPE;
            case SYNTHETIC:
                return LansarenFixDialect.SYNTHETIC_INSTRUMENT_TYPE;
            case CUSTOM:
                return LansarenFixDialect.CUSTOM_INSTRUMENT_TYPE;
            default:
                throw new IllegalArgumentException("Unsupported instrument type: " + instrumentType);
        }
    }

    /**
     * All three peg order types encode as 80 ('P'), and addExecInst carries which kind of peg it
     * is.
     */
    public static byte getOrderType(OrderType orderType) {
        switch (orderType) {
            case MARKET:
                return 49;
            case LIMIT:
                return 50;
            case STOP:
                return 51;
            case STOP_LIMIT:
                return 52;
            case LIMIT_ON_CLOSE:
                return 66;
            case MARKET_ON_CLOSE:
                return 53;
            case LIMIT_OR_BETTER:
                return 55;
            case PREVIOUSLY_QUOTED:
                return 68;
            case PEG_TO_MARKET:
            case PEG_TO_MIDPOINT:
            case PEG_TO_PRIMARY:
                return 80;
            case CUSTOM:
                return 88;
            default:
                throw new IllegalArgumentException("Unsupported order type: " + orderType);
        }
    }

    /**
     * Codes run from 48 ('0') for DAY up to 55 ('7') for AT_THE_CLOSE, following the case order.
     */
    public static byte getTimeInForce(TimeInForce timeInForce) {
        switch (timeInForce) {
            case DAY:
                return 48;
            case GOOD_TILL_CANCEL:
                return 49;
            case AT_THE_OPENING:
                return 50;
            case IMMEDIATE_OR_CANCEL:
                return 51;
            case FILL_OR_KILL:
                return 52;
            case GOOD_TILL_CROSSING:
                return 53;
            case GOOD_TILL_DATE:
                return 54;
            case AT_THE_CLOSE:
                return 55;
            default:
                throw new IllegalArgumentException("Unsupported time in force: " + timeInForce);
        }
    }

    public static byte getMultiLegReportingType(MultiLegReportingType multiLegReportingType) {
        switch (multiLegReportingType) {
            case SINGLE_SECURITY:
                return 49;
            case INDIVIDUAL_LEG_SECURITY:
                return 50;
            case MULTI_LEG_SECURITY:
                return 51;
            default:
                throw new IllegalArgumentException("Unsupported multi leg reporting type: " + multiLegReportingType);
        }
    }

    /**
     * HandlInst (21) is always 49 ('1'), and the event argument is not read.
     */
    protected static void addHandlInst(OrderEvent event, MessageBuilder builder) {
        builder.addByte(21, (byte) 49);
    }

    protected static void addOrdStatus(OrderEvent event, MessageBuilder builder) {
        OrderStatus orderStatus = event.getOrderStatus();
        // No presence check is made before reading the status, unlike addOrdType and addSide. An
        // unmapped status throws.
        builder.addByte(39, getOrderStatus(orderStatus));
    }

    protected static void addExecInst(OrderEvent event, MessageBuilder builder) {
        // -128 means no ExecInst, and only the three peg order types change it. For example,
        // PEG_TO_MIDPOINT writes 18=77 ('M') next to OrdType 80, while LIMIT or a missing order
        // type writes nothing.
        byte execInst = -128;

        if (event.hasOrderType()) {
            OrderType orderType = event.getOrderType();

            switch (orderType) {
                case PEG_TO_MARKET:
                    execInst = 80;
                    break;
                case PEG_TO_MIDPOINT:
                    execInst = 77;
                    break;
                case PEG_TO_PRIMARY:
                    execInst = 82;
                    break;
            }
        }

        if (execInst != -128) {
            builder.addByte(18, execInst);
        }
    }

    protected static void addOrdType(OrderEvent event, MessageBuilder builder) {
        // OrdType, Side and TimeInForce are each written only when the event has that value.
        if (event.hasOrderType()) {
            OrderType orderType = event.getOrderType();
            builder.addByte(40, getOrderType(orderType));
        }
    }

    protected static void addSide(OrderEvent event, MessageBuilder builder) {
        if (event.hasSide()) {
            Side side = event.getSide();
            builder.addByte(54, getSide(side));
        }
    }

    protected static void addTimeInForce(OrderEvent event, MessageBuilder builder) {
        if (event.hasTimeInForce()) {
            TimeInForce timeInForce = event.getTimeInForce();
            builder.addByte(59, getTimeInForce(timeInForce));
        }
    }

    protected static void addSecurityType(ApiMessage message, MessageBuilder builder) {
        if (message.hasInstrumentType()) {
            InstrumentType instrumentType = message.getInstrumentType();
            // getSecurityType throws for an instrument type it does not map, so the tag is never
            // written with a missing code.
            builder.addString(167, getSecurityType(instrumentType));
        }
    }

    protected static void addCustomAttributes(TradeApiMessage message, MessageBuilder builder) {
        // A null attribute list counts as empty. Keys outside the dialect range are dropped, and
        // null or empty values are skipped by addString, so a key inside the range with an empty
        // value produces no tag.
        ObjectList<CustomAttribute> attributes = message.getAttributes();
        int size = attributes == null ? 0 : attributes.size();

        for (int i = 0; i < size; i++) {
            CustomAttribute attribute = attributes.get(i);
            int key = attribute.getKey();
            CharSequence value = attribute.getValue();

            // only attributes within the custom tag range are sent
            if (LansarenFixDialect.CUSTOM_ATTRIBUTE_RANGE_BEGIN <= key &&
                    key <= LansarenFixDialect.CUSTOM_ATTRIBUTE_RANGE_END) {
                addString(key, value, builder);
            }
        }
    }

}
