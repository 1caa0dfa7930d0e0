package lansaren.ember.message.risk;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;

public interface KillSwitchRequest {
    @Alphanumeric long getSourceId();
    boolean hasSourceId();
    @Alphanumeric long getDestinationId();
    boolean hasDestinationId();
    @Timestamp long getTimestamp();
    boolean hasTimestamp();
    KillSwitchAction getAction();
    boolean hasAction();
    CharSequence getProjectionPath();
    boolean hasProjectionPath();
    CharSequence getReason();
    boolean hasReason();
    boolean isCancelOrders();
}
