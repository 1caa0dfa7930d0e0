/*
 * Fixes the order in which a FIX encoder writes its output: the final encode always writes the
 * header part before the body part. Subclasses must implement encodeBody and may override
 * encodeHeader, which adds nothing by default.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;

public abstract class AbstractFixEncoder<T> implements FixEncoder<T> {

    @Override
    public final void encode(T object, MessageBuilder builder) {
        encodeHeader(object, builder);
        encodeBody(object, builder);
    }

    protected void encodeHeader(T object, MessageBuilder builder) {
        //override if necessary
    }

    protected abstract void encodeBody(T object, MessageBuilder builder);

}
