/*
 * Contract for filling a caller-supplied request object from a FIX message.
 */
package lansaren.ember.service.gateway.trade.lansaren.decoder;

import lansaren.efix.message.Message;

public interface FixDecoder<T> {
    void decode(T request, Message message);
}
