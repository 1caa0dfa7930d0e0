/*
 * Decodes a risk limit into a reused MutableRiskLimit, reading name then value, the order
 * RiskLimitEncoder writes them.
 */
package lansaren.ember.message.risk;

import lansaren.ember.message.common.MessageDecoder;

public class RiskLimitDecoder extends MessageDecoder<MutableRiskLimit> {

    public RiskLimitDecoder() {
        super(new MutableRiskLimit());
    }

    @Override
    protected void read(MutableRiskLimit message) {
        message.setName(getText());
        message.setValue(getText());
    }
}
