package lansaren.ember.message.trade.oms;

import lansaren.anvil.util.annotation.Alphanumeric;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendAlphanumeric;

public class MutableBinaryMessage implements BinaryMessage {

    private @Alphanumeric long destinationId = Long.MIN_VALUE;
    private byte[] data;

    public long getDestinationId() { return destinationId; }
    public boolean hasDestinationId() { return destinationId != Long.MIN_VALUE; }
    public void setDestinationId(long destinationId) { this.destinationId = destinationId; }

    public byte[] getData() { return data; }
    public boolean hasData() { return data != null; }
    public void setData(byte[] data) { this.data = data; }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("BinaryMessage{");
        appendAlphanumeric(builder, "destinationId", destinationId);
        append(builder, "data", data == null ? null : data.length + " bytes");
        return builder.append('}').toString();
    }
}
