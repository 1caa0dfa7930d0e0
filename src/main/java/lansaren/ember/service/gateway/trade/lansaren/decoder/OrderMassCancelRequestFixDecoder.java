/*
 * Fills a mass cancel request with the request id, optional reason and destination from the FIX
 * message. The cancel type is always SOURCE, and the timestamp comes from the local clock rather
 * than from the message.
 */
package lansaren.ember.service.gateway.trade.lansaren.decoder;

import lansaren.anvil.util.AsciiStringFlyweight;
import lansaren.anvil.util.ByteSequence;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.efix.message.Message;
import lansaren.ember.message.trade.MassCancelType;
import lansaren.ember.message.trade.MutableOrderMassCancelRequest;

/**
 * Implements FixDecoder directly instead of extending the abstract base, so no custom attributes
 * are decoded for mass cancels.
 */
public class OrderMassCancelRequestFixDecoder implements FixDecoder<MutableOrderMassCancelRequest> {

    protected final EpochClock clock;
    protected final AsciiStringFlyweight requestId = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight reason = new AsciiStringFlyweight();

    public OrderMassCancelRequestFixDecoder(EpochClock clock) {
        this.clock = clock;
    }

    @Override
    public void decode(MutableOrderMassCancelRequest request, Message message) {
        ByteSequence requestId = message.getString(11, this.requestId);
        ByteSequence reason = message.getString(58, this.reason, null);

        // An absent destination (76) becomes Long.MIN_VALUE, while an absent reason (58) becomes
        // null.
        long destinationId = message.getAlphanumeric(76, Long.MIN_VALUE);

        long timestamp = clock.time();

        request.setDestinationId(destinationId);
        request.setRequestId(requestId);
        request.setReason(reason);
        request.setCancelType(MassCancelType.SOURCE);
        request.setTimestamp(timestamp);
    }
}
