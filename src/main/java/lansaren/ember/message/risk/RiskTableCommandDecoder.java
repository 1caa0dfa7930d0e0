/*
 * Decodes a risk table command into a reused MutableRiskTableCommand: the command type, then a
 * list of conditions, then a list of limits, the order RiskTableCommandEncoder writes. Each nested
 * list is read by getList with its own list field and decoder cache. Both are created once per
 * decoder and handed over on every read.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.CachedFactory;
import lansaren.ember.message.common.MessageDecoder;
import lansaren.util.collections.generated.ObjectArrayList;

public class RiskTableCommandDecoder extends MessageDecoder<MutableRiskTableCommand> {

    private static final RiskTableCommandType[] RISK_TABLE_COMMAND_TYPE_VALUES = RiskTableCommandType.values();

    private final ObjectArrayList<RiskCondition> conditions = new ObjectArrayList<>();
    private final CachedFactory<RiskConditionDecoder> conditionDecoders = new CachedFactory<>(8, RiskConditionDecoder::new);
    private final ObjectArrayList<RiskLimit> limits = new ObjectArrayList<>();
    private final CachedFactory<RiskLimitDecoder> limitDecoders = new CachedFactory<>(8, RiskLimitDecoder::new);

    public RiskTableCommandDecoder() {
        super(new MutableRiskTableCommand());
    }

    @Override
    protected void read(MutableRiskTableCommand message) {
        message.setCmdType(getEnum(RISK_TABLE_COMMAND_TYPE_VALUES));
        message.setConditions(getList(conditions, conditionDecoders));
        message.setLimits(getList(limits, limitDecoders));
    }
}
