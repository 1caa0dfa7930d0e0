/*
 * Decodes a position snapshot by reading the projection path, the relative flag and three packed
 * decimal longs, in the order PositionSnapshotEncoder writes them.
 */
package lansaren.ember.message.trade.oms;

import lansaren.ember.message.common.MessageDecoder;

public class PositionSnapshotDecoder extends MessageDecoder<MutablePositionSnapshot> {

    public PositionSnapshotDecoder() {
        super(new MutablePositionSnapshot());
    }

    @Override
    protected void read(MutablePositionSnapshot message) {
        message.setProjectionPath(getText());
        message.setRelative(getBoolean());
        message.setSize(getLong());
        message.setAverageCost(getLong());
        message.setRealizedPnL(getLong());
    }
}
