/*
 * Mutable trade-correct event built on MutableOrderTradeEvent, adding a reference event id as its
 * only field. The inherited trade fields are copied, cleared and printed first, then
 * referenceEventId.
 */
package lansaren.ember.message.trade;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;

public class MutableOrderTradeCorrectEvent extends MutableOrderTradeEvent implements OrderTradeCorrectEvent {

    private CharSequence referenceEventId;

    public MutableOrderTradeCorrectEvent() {
    }

    public MutableOrderTradeCorrectEvent(OrderTradeCorrectEvent message) {
        copyFrom(message);
    }

    public CharSequence getReferenceEventId() { return referenceEventId; }
    public void setReferenceEventId(CharSequence referenceEventId) { this.referenceEventId = referenceEventId; }

    /**
     * After the inherited trade copy, referenceEventId passes through copyOf; reuse later sets it
     * back to null.
     */
    public void copyFrom(OrderTradeCorrectEvent message) {
        super.copyFrom(message);
        referenceEventId = copyOf(message.getReferenceEventId());
    }

    @Override
    public void reuse() {
        super.reuse();
        referenceEventId = null;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        append(builder, "referenceEventId", referenceEventId);
    }
}
