/*
 * Serializes a PositionReport through the shared INSTANCE. size predicts the byte count, and write
 * lays the fields out in a fixed order that PositionReportDecoder mirrors. Text fields are
 * variable-length and measured one by one with textSize, while all other fields have fixed widths
 * that are folded into a single constant.
 */
package lansaren.ember.message.trade.oms;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.ember.message.common.MessageEncoder;

public final class PositionReportEncoder extends MessageEncoder<PositionReport> implements MonoEncoder<PositionReport> {

    public static final PositionReportEncoder INSTANCE = new PositionReportEncoder();

    @Override
    public int getMessageType() {
        return 1051;
    }

    @Override
    public int size(PositionReport message) {
        // 99 matches twelve 8-byte longs (96) plus three 1-byte values (two booleans and one
        // enum). A report's size is therefore 99 plus the ten textSize results. Adding or removing
        // a fixed-width field means changing this constant in step with write.
        return 99 + textSize(message.getRequestId()) + textSize(message.getProjection())
                + textSize(message.getAccount()) + textSize(message.getTrader()) + textSize(message.getTraderGroup())
                + textSize(message.getSymbol()) + textSize(message.getUserData()) + textSize(message.getModuleKey())
                + textSize(message.getPortfolioKey()) + textSize(message.getErrorMessage());
    }

    @Override
    protected int write(PositionReport message, MutableBuffer buffer, int offset) {
        // Each put returns the offset just past what it wrote. Passing offset through every call
        // packs the fields with no gaps, and the value returned by the last putText is the end of
        // the message.
        offset = putLong(buffer, offset, message.getSourceId());
        offset = putLong(buffer, offset, message.getDestinationId());
        offset = putEnum(buffer, offset, message.getInstrumentType());
        offset = putLong(buffer, offset, message.getTimestamp());
        offset = putText(buffer, offset, message.getRequestId());
        offset = putText(buffer, offset, message.getProjection());
        offset = putBoolean(buffer, offset, message.isFound());
        offset = putBoolean(buffer, offset, message.isLast());
        offset = putLong(buffer, offset, message.getSrc());
        offset = putLong(buffer, offset, message.getDst());
        offset = putLong(buffer, offset, message.getExchangeId());
        offset = putText(buffer, offset, message.getAccount());
        offset = putText(buffer, offset, message.getTrader());
        offset = putText(buffer, offset, message.getTraderGroup());
        offset = putText(buffer, offset, message.getSymbol());
        offset = putText(buffer, offset, message.getUserData());
        offset = putText(buffer, offset, message.getModuleKey());
        offset = putText(buffer, offset, message.getPortfolioKey());
        offset = putLong(buffer, offset, message.getSize());
        offset = putLong(buffer, offset, message.getAverageCost());
        offset = putLong(buffer, offset, message.getRealizedPnL());
        offset = putLong(buffer, offset, message.getUnrealizedPnL());
        offset = putLong(buffer, offset, message.getMarketValue());
        offset = putLong(buffer, offset, message.getTotalCommission());
        return putText(buffer, offset, message.getErrorMessage());
    }
}
