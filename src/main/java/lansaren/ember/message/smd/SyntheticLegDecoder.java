/*
 * Decodes a synthetic leg into a MutableSyntheticLeg, reading the symbol text and then the ratio
 * long in the order SyntheticLegEncoder writes them.
 */
package lansaren.ember.message.smd;

import lansaren.ember.message.common.MessageDecoder;

public class SyntheticLegDecoder extends MessageDecoder<MutableSyntheticLeg> {

    public SyntheticLegDecoder() {
        super(new MutableSyntheticLeg());
    }

    @Override
    protected void read(MutableSyntheticLeg message) {
        message.setSymbol(getText());
        message.setRatio(getLong());
    }
}
