package lansaren.ember.service;

import lansaren.qsrv.hf.pub.InstrumentMessage;

/**
 * Receives market data messages.
 */
public interface MarketMessageHandler {

    /**
     * Takes every market data message, whatever its type.
     */
    void onMarketMessage(InstrumentMessage message);
}
