/*
 * Decodes the binary message by reading its single long into the destination id.
 */
package lansaren.ember.message.trade.oms;

import lansaren.ember.message.common.MessageDecoder;

public class BinaryMessageDecoder extends MessageDecoder<MutableBinaryMessage> {

    public BinaryMessageDecoder() {
        super(new MutableBinaryMessage());
    }

    @Override
    protected void read(MutableBinaryMessage message) {
        message.setDestinationId(getLong());
    }
}
