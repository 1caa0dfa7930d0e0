/*
 * Decodes a kill switch request by reading the destination id and then the enable flag, the order
 * ServiceKillSwitchRequestEncoder writes them.
 */
package lansaren.ember.message.service;

import lansaren.ember.message.common.MessageDecoder;

public class ServiceKillSwitchRequestDecoder extends MessageDecoder<MutableServiceKillSwitchRequest> {

    public ServiceKillSwitchRequestDecoder() {
        super(new MutableServiceKillSwitchRequest());
    }

    @Override
    protected void read(MutableServiceKillSwitchRequest message) {
        message.setDestinationId(getLong());
        message.setEnable(getBoolean());
    }
}
