/*
 * Static helpers that validate FIX field values or map them to ember enums, throwing
 * FieldException tagged with the offending field when a value is unsupported. The order decoders
 * call them while filling requests. decodeOrderType reads OrdType(40) itself and, for pegged
 * orders, also ExecInst(18).
 */
package lansaren.ember.service.gateway.trade.lansaren.decoder;

import lansaren.anvil.util.ByteSequence;
import lansaren.anvil.util.CharSequenceUtil;
import lansaren.efix.message.FieldException;
import lansaren.efix.message.Message;
import lansaren.efix.message.field.SecurityType;
import lansaren.ember.message.risk.ProjectionKey;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.Side;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FixDecoderUtil {

    /**
     * Only PosReqType 0 is accepted; any other value, such as 1, throws.
     */
    public static void verifyPositionRequestType(int positionRequestType) {
        if (positionRequestType != 0) {
            throw new FieldException(724, "Unsupported PosReqType(724): " + positionRequestType + ". Only '0' is available");
        }
    }

    /**
     * The prefix is the name of the ProjectionKey.Source constant, so a projection starting with
     * "Source" passes. Anything else throws against the dialect's position-projection tag.
     */
    public static  void verifyPositionProjection(CharSequence projection) {
        String prefix = ProjectionKey.Source.name();
        if (!CharSequenceUtil.startsWith(projection, prefix)) {
            throw new FieldException(LansarenFixDialect.TAG_POSITION_PROJECTION, "PosProj(7056): " + projection + " must start with prefix: " + prefix);
        }
    }

    /**
     * An absent SecurityType(167) yields null, while a present but unknown value still throws.
     */
    public static InstrumentType decodeInstrumentTypeIfPresent(ByteSequence securityType) {
        return securityType == null ? null : decodeInstrumentType(securityType);
    }

    /**
     * Uses the same mapping as decodeInstrumentTypeNullable, but an unmapped value becomes a
     * FieldException on tag 167 instead of null.
     */
    @Nonnull
    public static InstrumentType decodeInstrumentType(ByteSequence securityType) {
        InstrumentType result = decodeInstrumentTypeNullable(securityType);
        if (result == null) {
            throw new FieldException(167, "Unsupported SecurityType(167): " + securityType);
        }
        return result;
    }

    /**
     * Checks the standard SecurityType values first, then the dialect's bond, synthetic and custom
     * codes. The first equal value wins, and anything else returns null.
     */
    @Nullable
    public static InstrumentType decodeInstrumentTypeNullable(ByteSequence securityType) {
        if (SecurityType.FUTURE.equals(securityType)) {
            return InstrumentType.FUTURE;
        }

        if (SecurityType.OPTION.equals(securityType)) {
            return InstrumentType.OPTION;
        }

        if (SecurityType.FOREIGN_EXCHANGE_CONTRACT.equals(securityType)) {
            return InstrumentType.FX;
        }

        if (SecurityType.COMMON_STOCK.equals(securityType)) {
            return InstrumentType.EQUITY;
        }

        if (LansarenFixDialect.BOND_INSTRUMENT_TYPE.equals(securityType)) {
            return InstrumentType.BOND;
        }

        if (LansarenFixDialect.SYNTHETIC_INSTRUMENT_TYPE.equals(securityType)) {
            return InstrumentType.SYNTHETIC;
        }

        if (LansarenFixDialect.CUSTOM_INSTRUMENT_TYPE.equals(securityType)) {
            return InstrumentType.CUSTOM;
        }

        return null;
    }

    /**
     * Maps the single OrdType byte. 'P' needs a second field, so pegged orders are resolved from
     * ExecInst(18) by decodePeggedOrderType.
     */
    public static OrderType decodeOrderType(Message message) {
        byte ordType = message.getByte(40);
        switch (ordType) {
            case '2':
                return OrderType.LIMIT;

            case '3':
                return OrderType.STOP;

            case '1':
                return OrderType.MARKET;

            case '4':
                return OrderType.STOP_LIMIT;

            case 'D':
                return OrderType.PREVIOUSLY_QUOTED;

            case 'B':
                return OrderType.LIMIT_ON_CLOSE;

            case '5':
                return OrderType.MARKET_ON_CLOSE;

            case 'P':
                return decodePeggedOrderType(message);

            case '7':
                return OrderType.LIMIT_OR_BETTER;

            case 'X':
                return OrderType.CUSTOM;

            // An unknown byte, such as 'Z', throws, with the byte shown as a character in the
            // message.
            default:
                throw new FieldException(40, "Unsupported OrdType(40): " + (char) ordType);
        }
    }

    /**
     * Accepts only buy, sell, sell short and sell short exempt; any other Side byte throws on tag
     * 54.
     */
    public static Side decodeSide(byte b) {
        switch (b) {
            case '1':
                return Side.BUY;

            case '2':
                return Side.SELL;

            case '5':
                return  Side.SELL_SHORT;

            case '6':
                return  Side.SELL_SHORT_EXEMPT;

            default:
                throw new FieldException(54, "Unsupported Side(54):" + (char)b);
        }
    }

    /**
     * Maps TimeInForce codes '0' through '7'; any other byte throws on tag 59.
     */
    public static TimeInForce decodeTimeInForce(byte b) {
        switch (b) {
            case '0':
                return TimeInForce.DAY;

            case '1':
                return TimeInForce.GOOD_TILL_CANCEL;
            case '2':
                return TimeInForce.AT_THE_OPENING;
            case '3':
                return TimeInForce.IMMEDIATE_OR_CANCEL;
            case '7':
                return TimeInForce.AT_THE_CLOSE;
            case '5':
                return TimeInForce.GOOD_TILL_CROSSING;
            case '6':
                return TimeInForce.GOOD_TILL_DATE;
            case '4':
                return TimeInForce.FILL_OR_KILL;

            default:
                throw new FieldException(59, "Unsupported TimeInForce(59): " + (char) b);
        }
    }


    /**
     * Reached only for OrdType 'P'. ExecInst 'P', 'R' and 'M' select peg to market, primary and
     * midpoint, and any other byte throws.
     */
    private static OrderType decodePeggedOrderType(Message message) {
        byte execInst = message.getByte(18);
        switch (execInst) {
            case 'P':
                return OrderType.PEG_TO_MARKET;

            case 'R':
                return OrderType.PEG_TO_PRIMARY;

            case 'M':
                return OrderType.PEG_TO_MIDPOINT;

            default:
                throw new FieldException(40, "Unsupported ExecInst(18): " + (char) execInst);
        }
    }
}
