/*
 * Decodes a custom attribute by reading an int key and then a text value, the order
 * CustomAttributeEncoder writes them in.
 */
package lansaren.ember.message.trade;

import lansaren.ember.message.common.MessageDecoder;

public class CustomAttributeDecoder extends MessageDecoder<MutableCustomAttribute> {

    public CustomAttributeDecoder() {
        super(new MutableCustomAttribute());
    }

    @Override
    protected void read(MutableCustomAttribute message) {
        message.setKey(getInt());
        message.setValue(getText());
    }
}
