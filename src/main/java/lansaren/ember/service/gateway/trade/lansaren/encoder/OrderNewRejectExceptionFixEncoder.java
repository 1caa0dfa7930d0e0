/*
 * Builds a reject execution report in reply to an incoming FIX new order message, echoing the
 * order's fields from that message and filling the execution fields with fixed values. The body
 * writes tags in ascending number: OrdStatus (39) and ExecType (150) are both '8' (byte 56), AvgPx
 * (6), CumQty (14) and LeavesQty (151) are '0', ExecID (17) is NONE, and TransactTime (60) is the
 * clock's current time.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.efix.message.Message;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public class OrderNewRejectExceptionFixEncoder extends ExceptionFixEncoder {
    public OrderNewRejectExceptionFixEncoder(EpochClock epochClock) {
        super(epochClock);
    }

    @Override
    protected void encodeHeader(Message source, MessageBuilder messageBuilder) {
        super.encodeHeader(source, messageBuilder);
        // SenderSubID (50) is copied from the source after the base header fields.
        copyField(50, source, messageBuilder);
    }

    @Override
    protected void encodeBody(Message source, MessageBuilder messageBuilder) {
        copyField(1, source, messageBuilder);
        messageBuilder.addChar(6, '0');
        copyField(11, source, messageBuilder);
        messageBuilder.addChar(14, '0');
        copyField(15, source, messageBuilder);
        messageBuilder.addString(17, LansarenFixDialect.NONE);
        copyField(18, source, messageBuilder);
        copyField(38, source, messageBuilder);
        messageBuilder.addByte(39, (byte) 56);
        copyField(40, source, messageBuilder);
        copyField(41, source, messageBuilder);
        copyField(44, source, messageBuilder);
        copyField(54, source, messageBuilder);
        copyField(55, source, messageBuilder);
        // Text (58) comes from the inherited text field, not from the source.
        FixEncoderUtil.addString(58, text, messageBuilder);
        copyField(59, source, messageBuilder);
        messageBuilder.addTimestamp(60, epochClock.time());
        copyField(76, source, messageBuilder);
        copyField(99, source, messageBuilder);
        copyField(110, source, messageBuilder);
        copyField(111, source, messageBuilder);
        copyField(126, source, messageBuilder);
        messageBuilder.addByte(150, (byte) 56);
        messageBuilder.addChar(151, '0');
        copyField(167, source, messageBuilder);
        copyField(211, source, messageBuilder);
        // Dialect keys and user data are echoed last, after all standard tags.
        copyField(LansarenFixDialect.TAG_MODULE_KEY, source, messageBuilder);
        copyField(LansarenFixDialect.TAG_PORTFOLIO_KEY, source, messageBuilder);
        copyField(LansarenFixDialect.TAG_USER_DATA, source, messageBuilder);
    }
}
