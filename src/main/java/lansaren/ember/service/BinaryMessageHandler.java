package lansaren.ember.service;

import lansaren.ember.message.trade.oms.BinaryMessage;

/**
 * Receives opaque binary messages addressed between services.
 */
public interface BinaryMessageHandler {

    void onBinaryMessage(BinaryMessage message);
}
