/*
 * Writes the FIX fields for trade snapshots: a prefix with symbol, security type and entry count,
 * and, on each call, one trade entry with price, size and the aggressor side when the entry has
 * one. The prefix and the entries go to separate builders, so the count can be written after all
 * entries are known.
 */
package lansaren.ember.service.gateway.marketdata.lansaren;

import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.service.gateway.trade.lansaren.encoder.FixEncoderUtil;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;
import lansaren.timebase.api.messages.AggressorSide;
import lansaren.timebase.api.messages.universal.TradeEntryInfo;

class TradeDataMessageBuilder {
    public static final int MAX_TRADE_DATA_PREFIX_SIZE = 64;
    private static final byte AGGRESSOR_SIDE_BUY = '1';
    private static final byte AGGRESSOR_SIDE_SELL = '2';

    private TradeDataMessageBuilder() {
    }

    public static void addCommonTradeDataPrefix(MessageBuilder builder, CharSequence symbol, InstrumentType instrumentType, int entryCount) {
        builder.addString(55, symbol); // Symbol
        builder.addString(167, FixEncoderUtil.getSecurityType(instrumentType)); // SecurityType
        builder.addInt(268, entryCount); // NoMDEntries
    }

    /**
     * TODO: TransactTime: repeating group field, or unique for each entry?
     */
    public static void addMDEntry(MessageBuilder builder, TradeEntryInfo entry) {
        builder.addByte(269, (byte) '2'); // MDEntryType = Trade
        builder.addDecimal64(270, entry.getPrice());
        builder.addDecimal64(271, entry.getSize());

        // The side field is written only when the entry has a side; BUY maps to '1' and any other
        // side to '2'.
        if (entry.hasSide())
            builder.addByte(LansarenFixDialect.TAG_MD_ENTRY_AGGRESSOR_SIDE, entry.getSide() == AggressorSide.BUY ? AGGRESSOR_SIDE_BUY : AGGRESSOR_SIDE_SELL); // AggressorSide
    }
}
