/*
 * Base for encoders that build a FIX message from another FIX Message. It copies selected string
 * tags from the source into the builder and holds an EpochClock and a settable text for
 * subclasses.
 */
package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.anvil.util.AsciiStringFlyweight;
import lansaren.anvil.util.ByteSequence;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.efix.message.Message;
import lansaren.efix.message.builder.MessageBuilder;

public abstract class ExceptionFixEncoder extends AbstractFixEncoder<Message> {

    /**
     * A single flyweight is shared by every copyField call. Each copied value is added to the
     * builder before the next read reuses the flyweight.
     */
    protected final AsciiStringFlyweight flyweight = new AsciiStringFlyweight();
    protected final EpochClock epochClock;
    protected CharSequence text;

    public ExceptionFixEncoder(EpochClock epochClock) {
        this.epochClock = epochClock;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    protected void copyField(int tag, Message message, MessageBuilder builder) {
        copyField(tag, message, builder, null);
    }

    /**
     * The tag is added only when the source has it or a non-null default is given. With the null
     * default of the three-argument overload, a missing tag is simply left out.
     */
    protected void copyField(int tag, Message message, MessageBuilder builder, ByteSequence defaultValue) {
        ByteSequence value = message.getString(tag, flyweight, defaultValue);

        if (value != null)
            builder.addString(tag, value);
    }

}
