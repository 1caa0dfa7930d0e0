/*
 * Writes the common instrument fields at the start of every instrument update message. Subclasses
 * add their own fields after calling super.write and add their byte counts to super.size, so the
 * two methods must stay in step.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.ember.message.common.MessageEncoder;

public abstract class InstrumentUpdateEncoder<M extends InstrumentUpdate> extends MessageEncoder<M> {

    @Override
    public int size(M message) {
        // 49 fixed bytes: six 8-byte longs (timestamp, multiplier, tick, issue date, inactive
        // date, currency) give 48, plus 1 for the instrument type. The five texts and the
        // attribute list add variable sizes.
        return 49 + textSize(message.getSymbol()) + textSize(message.getExchange()) + textSize(message.getBroker())
                + textSize(message.getName()) + textSize(message.getCalendar())
                + listSize(message.getAttributes(), InstrumentAttributeEncoder.INSTANCE);
    }

    @Override
    protected int write(M message, MutableBuffer buffer, int offset) {
        // Each put returns the offset just past its field, so the chain leaves offset at the end
        // of the common fields for the subclass to continue from.
        offset = putLong(buffer, offset, message.getTimestamp());
        offset = putEnum(buffer, offset, message.getInstrumentType());
        offset = putText(buffer, offset, message.getSymbol());
        offset = putText(buffer, offset, message.getExchange());
        offset = putText(buffer, offset, message.getBroker());
        offset = putText(buffer, offset, message.getName());
        offset = putLong(buffer, offset, message.getMultiplier());
        offset = putLong(buffer, offset, message.getTick());
        offset = putLong(buffer, offset, message.getIssueDate());
        offset = putLong(buffer, offset, message.getInactiveDate());
        offset = putText(buffer, offset, message.getCalendar());
        offset = putLong(buffer, offset, message.getCurrency());
        return putList(buffer, offset, message.getAttributes(), InstrumentAttributeEncoder.INSTANCE);
    }
}
