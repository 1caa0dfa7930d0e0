/*
 * Builds a cancel reject in reply to an incoming FIX cancel request message, copying its
 * identifiers and dialect keys rather than reading an event. OrdStatus (39) is fixed to '8' (byte
 * 56), CxlRejReason (102) to 99, and TransactTime (60) is the clock's current time.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.efix.message.Message;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public class OrderCancelRejectExceptionFixEncoder extends ExceptionFixEncoder {
    public OrderCancelRejectExceptionFixEncoder(EpochClock epochClock) {
        super(epochClock);
    }

    @Override
    protected void encodeBody(Message source, MessageBuilder messageBuilder) {
        copyField(11, source, messageBuilder);
        copyField(37, source, messageBuilder, LansarenFixDialect.NONE);
        messageBuilder.addByte(39, (byte) 56);
        copyField(41, source, messageBuilder);
        // Text (58) is the inherited text field, not a value from the source.
        FixEncoderUtil.addString(58, text, messageBuilder);
        messageBuilder.addTimestamp(60, epochClock.time());
        messageBuilder.addInt(102, 99);
        messageBuilder.addByte(434, (byte) 49);
        copyField(LansarenFixDialect.TAG_MODULE_KEY, source, messageBuilder);
        copyField(LansarenFixDialect.TAG_PORTFOLIO_KEY, source, messageBuilder);
        copyField(LansarenFixDialect.TAG_USER_DATA, source, messageBuilder);
    }
}
