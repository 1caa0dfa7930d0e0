/*
 * Mutable trade-cancel event: the trade fields of MutableOrderTradeEvent plus a reference event
 * id. copyFrom, reuse and appendTo each run the inherited version and then handle that one text
 * field.
 */
package lansaren.ember.message.trade;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.copyOf;

public class MutableOrderTradeCancelEvent extends MutableOrderTradeEvent implements OrderTradeCancelEvent {

    private CharSequence referenceEventId;

    public MutableOrderTradeCancelEvent() {
    }

    public MutableOrderTradeCancelEvent(OrderTradeCancelEvent message) {
        copyFrom(message);
    }

    public CharSequence getReferenceEventId() { return referenceEventId; }
    public void setReferenceEventId(CharSequence referenceEventId) { this.referenceEventId = referenceEventId; }

    /**
     * Goes through MutableOrderTradeEvent.copyFrom, so price, quantity, dates and the trade enums
     * are set before referenceEventId is taken through copyOf.
     */
    public void copyFrom(OrderTradeCancelEvent message) {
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
