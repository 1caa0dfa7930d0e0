/*
 * Decodes a service list request as three longs (correlation id, source id, destination id) in the
 * order the encoder writes them.
 */
package lansaren.ember.message.service;

import lansaren.ember.message.common.MessageDecoder;

public class ServiceListRequestDecoder extends MessageDecoder<MutableServiceListRequest> {

    public ServiceListRequestDecoder() {
        super(new MutableServiceListRequest());
    }

    @Override
    protected void read(MutableServiceListRequest message) {
        message.setCorrelationId(getLong());
        message.setSourceId(getLong());
        message.setDestinationId(getLong());
    }
}
