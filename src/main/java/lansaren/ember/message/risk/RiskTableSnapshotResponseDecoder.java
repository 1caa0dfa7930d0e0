/*
 * Decodes a snapshot reply into a reused MutableRiskTableSnapshotResponse. read takes three longs,
 * the request id, the condition and limit lists, two booleans and the error text, the same order
 * RiskTableSnapshotResponseEncoder writes. A change on one side needs the same change on the
 * other. The two nested lists each get their own list field and decoder cache.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.CachedFactory;
import lansaren.ember.message.common.MessageDecoder;
import lansaren.util.collections.generated.ObjectArrayList;

public class RiskTableSnapshotResponseDecoder extends MessageDecoder<MutableRiskTableSnapshotResponse> {

    private final ObjectArrayList<RiskCondition> conditions = new ObjectArrayList<>();
    private final CachedFactory<RiskConditionDecoder> conditionDecoders = new CachedFactory<>(8, RiskConditionDecoder::new);
    private final ObjectArrayList<RiskLimit> limits = new ObjectArrayList<>();
    private final CachedFactory<RiskLimitDecoder> limitDecoders = new CachedFactory<>(8, RiskLimitDecoder::new);

    public RiskTableSnapshotResponseDecoder() {
        super(new MutableRiskTableSnapshotResponse());
    }

    @Override
    protected void read(MutableRiskTableSnapshotResponse message) {
        message.setSourceId(getLong());
        message.setDestinationId(getLong());
        message.setTimestamp(getLong());
        message.setRequestId(getText());
        message.setConditions(getList(conditions, conditionDecoders));
        message.setLimits(getList(limits, limitDecoders));
        message.setLast(getBoolean());
        message.setSuccess(getBoolean());
        message.setErrorMessage(getText());
    }
}
