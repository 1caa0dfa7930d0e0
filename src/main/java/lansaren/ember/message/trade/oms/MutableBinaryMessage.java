/*
 * A settable binary message whose toString renders the destination id through appendAlphanumeric.
 */
package lansaren.ember.message.trade.oms;

import lansaren.anvil.util.annotation.Alphanumeric;

import static lansaren.ember.message.common.MessageUtil.appendAlphanumeric;

public class MutableBinaryMessage implements BinaryMessage {

    /**
     * Long.MIN_VALUE is the starting value until setDestinationId or a decode sets the field.
     */
    private @Alphanumeric long destinationId = Long.MIN_VALUE;

    public long getDestinationId() { return destinationId; }
    public void setDestinationId(long destinationId) { this.destinationId = destinationId; }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("BinaryMessage{");
        appendAlphanumeric(builder, "destinationId", destinationId);
        return builder.append('}').toString();
    }
}
