/*
 * Reads a kill switch request into one reused MutableKillSwitchRequest, so each decode overwrites
 * the last result.
 */
package lansaren.ember.message.risk;

import lansaren.ember.message.common.MessageDecoder;

public class KillSwitchRequestDecoder extends MessageDecoder<MutableKillSwitchRequest> {

    private static final KillSwitchAction[] KILL_SWITCH_ACTION_VALUES = KillSwitchAction.values();

    public KillSwitchRequestDecoder() {
        super(new MutableKillSwitchRequest());
    }

    @Override
    protected void read(MutableKillSwitchRequest message) {
        // The order must match KillSwitchRequestEncoder.write: three longs, the action byte, two
        // texts, then the cancel flag.
        message.setSourceId(getLong());
        message.setDestinationId(getLong());
        message.setTimestamp(getLong());
        message.setAction(getEnum(KILL_SWITCH_ACTION_VALUES));
        message.setProjectionPath(getText());
        message.setReason(getText());
        message.setCancelOrders(getBoolean());
    }
}
