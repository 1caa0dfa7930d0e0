/*
 * Request to turn a kill switch on or off for one destination id.
 */
package lansaren.ember.message.service;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface ServiceKillSwitchRequest {
    @Alphanumeric long getDestinationId();
    boolean isEnable();
}
