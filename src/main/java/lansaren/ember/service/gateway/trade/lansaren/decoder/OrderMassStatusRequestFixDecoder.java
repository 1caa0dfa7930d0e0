/*
 * Fills a mass status request with optional account, symbol, trader and exchange filters from the
 * FIX message and stamps it with the local clock time. It implements FixDecoder directly, so no
 * custom attributes are decoded.
 */
package lansaren.ember.service.gateway.trade.lansaren.decoder;

import lansaren.anvil.util.AsciiStringFlyweight;
import lansaren.anvil.util.ByteSequence;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.efix.message.Message;
import lansaren.ember.message.trade.MutableOrderMassStatusRequest;

public class OrderMassStatusRequestFixDecoder implements FixDecoder<MutableOrderMassStatusRequest> {

    protected final EpochClock clock;
    /**
     * Each string field has one reusable flyweight, refilled on every decode.
     */
    protected final AsciiStringFlyweight account = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight trader = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight symbol = new AsciiStringFlyweight();

    public OrderMassStatusRequestFixDecoder(EpochClock clock) {
        this.clock = clock;
    }

    @Override
    public void decode(MutableOrderMassStatusRequest request, Message message) {
        // Every filter is optional: string tags fall back to null, and exchange (100) falls back
        // to Long.MIN_VALUE.
        ByteSequence account = message.getString(1, this.account, null);
        ByteSequence symbol = message.getString(55, this.symbol, null);

        ByteSequence trader = message.getString(50, this.trader, null);
        long exchange = message.getAlphanumeric(100, Long.MIN_VALUE);

        long timestamp = clock.time();

        request.setAccount(account);
        request.setSymbol(symbol);
        request.setTraderId(trader);
        request.setExchangeId(exchange);
        request.setTimestamp(timestamp);
    }

}
