/*
 * Decodes one instrument attribute, key text then value text; InstrumentUpdateDecoder takes these
 * decoders for its attributes list.
 */
package lansaren.ember.message.smd;

import lansaren.ember.message.common.MessageDecoder;

public class InstrumentAttributeDecoder extends MessageDecoder<MutableInstrumentAttribute> {

    public InstrumentAttributeDecoder() {
        super(new MutableInstrumentAttribute());
    }

    @Override
    protected void read(MutableInstrumentAttribute message) {
        message.setKey(getText());
        message.setValue(getText());
    }
}
