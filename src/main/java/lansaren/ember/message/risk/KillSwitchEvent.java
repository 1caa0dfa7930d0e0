/*
 * Read-only view of a kill switch event; MutableKillSwitchEvent implements it for decoding.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.annotation.Timestamp;

public interface KillSwitchEvent {
    @Timestamp long getTimestamp();
    KillSwitchAction getAction();
    CharSequence getProjectionPath();
    CharSequence getReason();
}
