/*
 * Writes composite id fields of the form prefix:id through a MessageBuilder. The prefix is a long
 * in alphanumeric encoding, appended with appendAlphanumeric, and the id is a character sequence.
 * The three variants differ only when either part is empty. The strict one verifies both parts
 * first, the IfPresent one skips the field, and the defaulted one writes a plain default string
 * instead.
 */
package lansaren.ember.service.dropcopy.lansaren.encoder;

import lansaren.anvil.util.StringUtil;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.efix.message.builder.MessageBuilder;

class Dialect {

    /**
     * Separates the prefix from the id; every composite field has exactly one, placed between the
     * two parts.
     */
    public static final byte DELIMITER = ':';

    public static void addCompositeId(int tag, @Alphanumeric long destinationId, CharSequence id, MessageBuilder builder) {
        // Both checks run before startField, so a failing check occurs before any part of the
        // field is appended to the builder.
        AlphanumericCodec.verifyNotEmpty(destinationId);
        StringUtil.verifyNotEmpty(id);

        builder
                .startField(tag)
                .appendAlphanumeric(destinationId)
                .appendByte(DELIMITER)
                .appendString(id)
                .endField();
    }

    public static void addCompositeIdIfPresent(int tag, @Alphanumeric long destinationId, CharSequence id, MessageBuilder builder) {
        // A field with only one part is never written: both the prefix and the id must be
        // non-empty, or the builder is left untouched.
        if (AlphanumericCodec.isNotEmpty(destinationId) && StringUtil.isNotEmpty(id)) {
            builder
                    .startField(tag)
                    .appendAlphanumeric(destinationId)
                    .appendByte(DELIMITER)
                    .appendString(id)
                    .endField();
        }
    }

    public static void addCompositeId(int tag, @Alphanumeric long destinationId, CharSequence id, CharSequence defaultValue, MessageBuilder builder) {
        if (AlphanumericCodec.isNotEmpty(destinationId) && StringUtil.isNotEmpty(id)) {
            builder
                    .startField(tag)
                    .appendAlphanumeric(destinationId)
                    .appendByte(DELIMITER)
                    .appendString(id)
                    .endField();
        } else {
            // The default is written as a whole value, with no prefix or delimiter, so tag 11 is
            // still present when either part is missing.
            builder.addString(tag, defaultValue);
        }
    }
}
