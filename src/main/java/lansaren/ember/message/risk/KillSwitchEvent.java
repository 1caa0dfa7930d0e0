package lansaren.ember.message.risk;

import lansaren.anvil.util.annotation.Timestamp;

public interface KillSwitchEvent {
    @Timestamp long getTimestamp();
    boolean hasTimestamp();
    KillSwitchAction getAction();
    boolean hasAction();
    CharSequence getProjectionPath();
    boolean hasProjectionPath();
    CharSequence getReason();
    boolean hasReason();
}
