/*
 * Base for message channels whose close does nothing, so subclasses need not implement it.
 */
package lansaren.ember.service.price;

import lansaren.data.stream.MessageChannel;

abstract class AbstractChannel<T> implements MessageChannel<T> {
    @Override
    public void close() {
    }
}
