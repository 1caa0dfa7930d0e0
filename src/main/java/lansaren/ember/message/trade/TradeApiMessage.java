/*
 * Extends ApiMessage with presence checks for source and destination ids, a @Timestamp timestamp,
 * a sequence number and a list of custom attributes.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.message.common.ApiMessage;
import lansaren.util.collections.generated.ObjectList;

public interface TradeApiMessage extends ApiMessage {
    boolean hasSourceId();
    boolean hasDestinationId();
    @Timestamp long getTimestamp();
    long getSequence();
    boolean hasSequence();
    ObjectList<CustomAttribute> getAttributes();
    boolean hasAttributes();
}
