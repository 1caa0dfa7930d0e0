/*
 * Decodes a risk condition into one reused MutableRiskCondition, reading the key and then the
 * text, in the order RiskConditionEncoder writes them.
 */
package lansaren.ember.message.risk;

import lansaren.ember.message.common.MessageDecoder;

public class RiskConditionDecoder extends MessageDecoder<MutableRiskCondition> {

    private static final ProjectionKey[] PROJECTION_KEY_VALUES = ProjectionKey.values();

    public RiskConditionDecoder() {
        super(new MutableRiskCondition());
    }

    @Override
    protected void read(MutableRiskCondition message) {
        message.setProjectionKey(getEnum(PROJECTION_KEY_VALUES));
        message.setValue(getText());
    }
}
