/*
 * Decodes a position report into a MutablePositionReport by reading its fields one after another
 * in the exact order PositionReportEncoder writes them. The reads carry no field tags, so position
 * in the sequence is the only thing that pairs a value with its setter. Reordering, adding or
 * removing a read here needs the same change in the encoder.
 */
package lansaren.ember.message.trade.oms;

import lansaren.ember.message.common.MessageDecoder;
import lansaren.ember.message.smd.InstrumentType;

public class PositionReportDecoder extends MessageDecoder<MutablePositionReport> {

    /**
     * Enum values() allocates a new array on every call, so the array is built once here and
     * shared by every getEnum call.
     */
    private static final InstrumentType[] INSTRUMENT_TYPE_VALUES = InstrumentType.values();

    public PositionReportDecoder() {
        super(new MutablePositionReport());
    }

    @Override
    protected void read(MutablePositionReport message) {
        message.setSourceId(getLong());
        message.setDestinationId(getLong());
        // The instrument type comes third, right after the two ids and before the timestamp,
        // matching the putEnum call in the encoder.
        message.setInstrumentType(getEnum(INSTRUMENT_TYPE_VALUES));
        message.setTimestamp(getLong());
        message.setRequestId(getText());
        message.setProjection(getText());
        message.setFound(getBoolean());
        message.setLast(getBoolean());
        message.setSrc(getLong());
        message.setDst(getLong());
        message.setExchangeId(getLong());
        message.setAccount(getText());
        message.setTrader(getText());
        message.setTraderGroup(getText());
        message.setSymbol(getText());
        message.setUserData(getText());
        message.setModuleKey(getText());
        message.setPortfolioKey(getText());
        message.setSize(getLong());
        message.setAverageCost(getLong());
        message.setRealizedPnL(getLong());
        message.setUnrealizedPnL(getLong());
        message.setMarketValue(getLong());
        message.setTotalCommission(getLong());
        message.setErrorMessage(getText());
    }
}
