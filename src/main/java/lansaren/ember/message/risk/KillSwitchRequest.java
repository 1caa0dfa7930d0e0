/*
 * Read-only view of a kill switch request, which adds source and destination ids and a
 * cancel-orders flag to the event's fields.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;

public interface KillSwitchRequest {
    @Alphanumeric long getSourceId();
    @Alphanumeric long getDestinationId();
    @Timestamp long getTimestamp();
    KillSwitchAction getAction();
    CharSequence getProjectionPath();
    CharSequence getReason();
    boolean isCancelOrders();
}
