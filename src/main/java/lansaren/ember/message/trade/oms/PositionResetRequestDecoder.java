/*
 * Decodes a position reset request by reading a long timestamp, a text projection and a daily
 * boolean, in the order PositionResetRequestEncoder writes them.
 */
package lansaren.ember.message.trade.oms;

import lansaren.ember.message.common.MessageDecoder;

public class PositionResetRequestDecoder extends MessageDecoder<MutablePositionResetRequest> {

    public PositionResetRequestDecoder() {
        super(new MutablePositionResetRequest());
    }

    @Override
    protected void read(MutablePositionResetRequest message) {
        message.setTimestamp(getLong());
        message.setProjection(getText());
        message.setDaily(getBoolean());
    }
}
