/*
 * A message whose only field is an @Alphanumeric destination id.
 */
package lansaren.ember.message.trade.oms;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface BinaryMessage {
    @Alphanumeric long getDestinationId();
}
