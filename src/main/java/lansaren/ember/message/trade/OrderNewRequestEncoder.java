/*
 * Encodes a new-order request as the order-entry layout from OrderEntryRequestEncoder, followed by
 * eight text fields and one long. The shared INSTANCE is also used by OrderListRequestEncoder for
 * each element of a list.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.codec.MonoEncoder;

public final class OrderNewRequestEncoder extends OrderEntryRequestEncoder<OrderNewRequest>
        implements MonoEncoder<OrderNewRequest> {

    public static final OrderNewRequestEncoder INSTANCE = new OrderNewRequestEncoder();

    @Override
    public int getMessageType() {
        return 1001;
    }

    @Override
    public int size(OrderNewRequest message) {
        // The 8 is the parent source id long; the other eight fields are text and are sized one by
        // one. The inherited size already includes the 79 fixed bytes of the entry block.
        return super.size(message) + 8 + textSize(message.getUserData()) + textSize(message.getModuleKey())
                + textSize(message.getPortfolioKey()) + textSize(message.getParentOrderId())
                + textSize(message.getTraderGroup()) + textSize(message.getParty())
                + textSize(message.getClearingBroker()) + textSize(message.getClearingAccount());
    }

    @Override
    protected int write(OrderNewRequest message, MutableBuffer buffer, int offset) {
        offset = super.write(message, buffer, offset);
        offset = putText(buffer, offset, message.getUserData());
        offset = putText(buffer, offset, message.getModuleKey());
        offset = putText(buffer, offset, message.getPortfolioKey());
        // The long sits between the portfolio key and the parent order id, the same position the
        // decoder's getLong reads it from.
        offset = putLong(buffer, offset, message.getParentSourceId());
        offset = putText(buffer, offset, message.getParentOrderId());
        offset = putText(buffer, offset, message.getTraderGroup());
        offset = putText(buffer, offset, message.getParty());
        offset = putText(buffer, offset, message.getClearingBroker());
        return putText(buffer, offset, message.getClearingAccount());
    }
}
