/*
 * Decodes a snapshot request into a reused MutableRiskTableSnapshotRequest, reading two longs and
 * then two texts in the order RiskTableSnapshotRequestEncoder writes them.
 */
package lansaren.ember.message.risk;

import lansaren.ember.message.common.MessageDecoder;

public class RiskTableSnapshotRequestDecoder extends MessageDecoder<MutableRiskTableSnapshotRequest> {

    public RiskTableSnapshotRequestDecoder() {
        super(new MutableRiskTableSnapshotRequest());
    }

    @Override
    protected void read(MutableRiskTableSnapshotRequest message) {
        message.setSourceId(getLong());
        message.setDestinationId(getLong());
        message.setRequestId(getText());
        message.setProjection(getText());
    }
}
