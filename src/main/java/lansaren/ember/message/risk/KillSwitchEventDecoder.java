/*
 * Reads a kill switch event into one reused MutableKillSwitchEvent, in the field order
 * KillSwitchEventEncoder writes.
 */
package lansaren.ember.message.risk;

import lansaren.ember.message.common.MessageDecoder;

public class KillSwitchEventDecoder extends MessageDecoder<MutableKillSwitchEvent> {

    /**
     * values() builds a new array on each call, so it is taken once; getEnum indexes it by the
     * ordinal byte.
     */
    private static final KillSwitchAction[] KILL_SWITCH_ACTION_VALUES = KillSwitchAction.values();

    public KillSwitchEventDecoder() {
        super(new MutableKillSwitchEvent());
    }

    @Override
    protected void read(MutableKillSwitchEvent message) {
        message.setTimestamp(getLong());
        message.setAction(getEnum(KILL_SWITCH_ACTION_VALUES));
        message.setProjectionPath(getText());
        message.setReason(getText());
    }
}
