/*
 * Settable kill switch event that the decoder fills and reuses; toString lists only the fields
 * that hold a value.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.annotation.Timestamp;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendTimestamp;

public class MutableKillSwitchEvent implements KillSwitchEvent {

    /**
     * Long.MIN_VALUE marks an unset timestamp, which toString leaves out.
     */
    private @Timestamp long timestamp = Long.MIN_VALUE;
    private KillSwitchAction action;
    private CharSequence projectionPath;
    private CharSequence reason;

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public KillSwitchAction getAction() { return action; }
    public void setAction(KillSwitchAction action) { this.action = action; }

    public CharSequence getProjectionPath() { return projectionPath; }
    public void setProjectionPath(CharSequence projectionPath) { this.projectionPath = projectionPath; }

    public CharSequence getReason() { return reason; }
    public void setReason(CharSequence reason) { this.reason = reason; }

    @Override
    public String toString() {
        // The text ends in '{' before the first field, so no comma comes ahead of it, giving
        // KillSwitchEvent{action=HALT, reason=x} when the timestamp and path are unset.
        final StringBuilder builder = new StringBuilder("KillSwitchEvent{");
        appendTimestamp(builder, "timestamp", timestamp);
        append(builder, "action", action);
        append(builder, "projectionPath", projectionPath);
        append(builder, "reason", reason);
        return builder.append('}').toString();
    }
}
