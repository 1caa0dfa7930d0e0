/*
 * Decodes a position request into a MutablePositionRequest, reading six longs and nine text fields
 * in exactly the order PositionRequestEncoder writes them.
 */
package lansaren.ember.message.trade.oms;

import lansaren.ember.message.common.MessageDecoder;

public class PositionRequestDecoder extends MessageDecoder<MutablePositionRequest> {

    public PositionRequestDecoder() {
        super(new MutablePositionRequest());
    }

    @Override
    protected void read(MutablePositionRequest message) {
        message.setSourceId(getLong());
        message.setDestinationId(getLong());
        message.setTimestamp(getLong());
        message.setRequestId(getText());
        message.setProjection(getText());
        // src, dst and exchangeId come after the two leading text fields. A src sent as
        // Long.MIN_VALUE decodes to a message whose hasSrc is false.
        message.setSrc(getLong());
        message.setDst(getLong());
        message.setExchangeId(getLong());
        message.setAccount(getText());
        message.setTraderId(getText());
        message.setTraderGroup(getText());
        message.setSymbol(getText());
        message.setUserData(getText());
        message.setModuleKey(getText());
        message.setPortfolioKey(getText());
    }
}
