/*
 * Mutable holder for a kill switch request: a destination id and an enable flag, printed by
 * toString.
 */
package lansaren.ember.message.service;

import lansaren.anvil.util.annotation.Alphanumeric;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendAlphanumeric;

public class MutableServiceKillSwitchRequest implements ServiceKillSwitchRequest {

    /**
     * Starts at Long.MIN_VALUE until set, and enable defaults to false, so a fresh request has
     * that id and enable false.
     */
    private @Alphanumeric long destinationId = Long.MIN_VALUE;
    private boolean enable;

    public long getDestinationId() { return destinationId; }
    public void setDestinationId(long destinationId) { this.destinationId = destinationId; }

    public boolean isEnable() { return enable; }
    public void setEnable(boolean enable) { this.enable = enable; }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("ServiceKillSwitchRequest{");
        appendAlphanumeric(builder, "destinationId", destinationId);
        append(builder, "enable", enable);
        return builder.append('}').toString();
    }
}
