/*
 * Builds a cancel/replace reject in reply to an incoming FIX replace request message, copying
 * identifiers and dialect keys from it. OrdStatus (39) is fixed to '8' (byte 56), Text (58) comes
 * from the inherited text field, and TransactTime (60) is the clock's current time.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.efix.message.Message;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public class OrderReplaceRejectExceptionFixEncoder extends ExceptionFixEncoder {
    public OrderReplaceRejectExceptionFixEncoder(EpochClock epochClock) {
        super(epochClock);
    }

    @Override
    protected void encodeBody(Message source, MessageBuilder messageBuilder) {
        copyField(11, source, messageBuilder);
        copyField(37, source, messageBuilder, LansarenFixDialect.NONE);
        messageBuilder.addByte(39, (byte) 56);
        copyField(41, source, messageBuilder);
        FixEncoderUtil.addString(58, text, messageBuilder);
        messageBuilder.addTimestamp(60, epochClock.time());
        // CxlRejReason (102) is always 99 here, whatever the source carries.
        messageBuilder.addInt(102, 99);
        messageBuilder.addByte(434, (byte) 50);
        copyField(LansarenFixDialect.TAG_MODULE_KEY, source, messageBuilder);
        copyField(LansarenFixDialect.TAG_PORTFOLIO_KEY, source, messageBuilder);
        copyField(LansarenFixDialect.TAG_USER_DATA, source, messageBuilder);
    }
}
