/*
 * Serializes a PositionRequest through the shared INSTANCE. size and write must stay in step, so
 * the predicted size matches what write produces, and PositionRequestDecoder reads the same
 * sequence back.
 */
package lansaren.ember.message.trade.oms;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.ember.message.common.MessageEncoder;

public final class PositionRequestEncoder extends MessageEncoder<PositionRequest>
        implements MonoEncoder<PositionRequest> {

    public static final PositionRequestEncoder INSTANCE = new PositionRequestEncoder();

    @Override
    public int getMessageType() {
        return 1050;
    }

    @Override
    public int size(PositionRequest message) {
        // 48 is six 8-byte longs: sourceId, destinationId, timestamp, src, dst and exchangeId. The
        // nine text fields vary in length, and each adds its own textSize.
        return 48 + textSize(message.getRequestId()) + textSize(message.getProjection())
                + textSize(message.getAccount()) + textSize(message.getTraderId()) + textSize(message.getTraderGroup())
                + textSize(message.getSymbol()) + textSize(message.getUserData()) + textSize(message.getModuleKey())
                + textSize(message.getPortfolioKey());
    }

    @Override
    protected int write(PositionRequest message, MutableBuffer buffer, int offset) {
        offset = putLong(buffer, offset, message.getSourceId());
        offset = putLong(buffer, offset, message.getDestinationId());
        offset = putLong(buffer, offset, message.getTimestamp());
        offset = putText(buffer, offset, message.getRequestId());
        offset = putText(buffer, offset, message.getProjection());
        // An unset src is written as Long.MIN_VALUE, the same sentinel the mutable holder uses, so
        // hasSrc gives the same answer after a round trip.
        offset = putLong(buffer, offset, message.getSrc());
        offset = putLong(buffer, offset, message.getDst());
        offset = putLong(buffer, offset, message.getExchangeId());
        offset = putText(buffer, offset, message.getAccount());
        offset = putText(buffer, offset, message.getTraderId());
        offset = putText(buffer, offset, message.getTraderGroup());
        offset = putText(buffer, offset, message.getSymbol());
        offset = putText(buffer, offset, message.getUserData());
        offset = putText(buffer, offset, message.getModuleKey());
        return putText(buffer, offset, message.getPortfolioKey());
    }
}
