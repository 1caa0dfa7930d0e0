/*
 * Contract for writing an item of type T into a FIX MessageBuilder.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;

public interface FixEncoder<T> {

    void encode(T item, MessageBuilder builder);

}
