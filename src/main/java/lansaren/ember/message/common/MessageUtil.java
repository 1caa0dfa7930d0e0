/*
 * Helpers the message classes share: copyOf makes detached copies of text and lists so a reused
 * decoded message can be kept, same and hash work by content, and the append methods build
 * toString text. The absent markers are Long.MIN_VALUE, Integer.MIN_VALUE, NaN,
 * Decimal64Utils.NULL and null, and field inserts the comma separator.
 */
package lansaren.ember.message.common;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.util.collections.generated.LongArrayList;
import lansaren.util.collections.generated.ObjectArrayList;
import lansaren.util.collections.generated.ObjectList;

import java.time.Instant;
import java.util.function.Function;

/** Deep copies, value comparison and log text of message fields; absent values are left out of the text. */
public final class MessageUtil {

    private MessageUtil() {
    }

    public static String copyOf(CharSequence text) {
        return text == null ? null : text.toString();
    }

    /**
     * Builds a new list of the same size, applying copier to each element; null in gives null out.
     */
    public static <T> ObjectList<T> copyOf(ObjectList<T> list, Function<T, ? extends T> copier) {
        if (list == null)
            return null;
        final ObjectArrayList<T> copy = new ObjectArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++)
            copy.add(copier.apply(list.get(i)));
        return copy;
    }

    public static LongArrayList copyOf(LongArrayList list) {
        if (list == null)
            return null;
        final LongArrayList copy = new LongArrayList(list.size());
        for (int i = 0; i < list.size(); i++)
            copy.add(list.getLong(i));
        return copy;
    }

    /**
     * Null equals only null; otherwise chars are compared in order, so a String and a
     * StringBuilder with the same chars match.
     */
    public static boolean same(CharSequence a, CharSequence b) {
        return a == null ? b == null : b != null && CharSequence.compare(a, b) == 0;
    }

    /**
     * When either is null or the sizes differ, the result is reference equality, which is true
     * only if both are null.
     */
    public static boolean same(LongArrayList a, LongArrayList b) {
        if (a == null || b == null || a.size() != b.size())
            return a == b;
        for (int i = 0; i < a.size(); i++)
            if (a.getLong(i) != b.getLong(i))
                return false;
        return true;
    }

    /**
     * Same formula as String.hashCode over the chars: "AB" gives 31 * 65 + 66 = 2081, and null and
     * empty both give 0.
     */
    public static int hash(CharSequence text) {
        int hash = 0;
        for (int i = 0; text != null && i < text.length(); i++)
            hash = 31 * hash + text.charAt(i);
        return hash;
    }

    public static void appendAlphanumeric(StringBuilder builder, String name, long value) {
        if (value != Long.MIN_VALUE)
            field(builder, name).append(AlphanumericCodec.decode(value));
    }

    public static void appendTimestamp(StringBuilder builder, String name, long value) {
        if (value != Long.MIN_VALUE)
            field(builder, name).append(Instant.ofEpochMilli(value));
    }

    public static void appendDecimal(StringBuilder builder, String name, long value) {
        if (value != Decimal64Utils.NULL)
            field(builder, name).append(Decimal64Utils.toString(value));
    }

    public static void append(StringBuilder builder, String name, long value) {
        if (value != Long.MIN_VALUE)
            field(builder, name).append(value);
    }

    public static void append(StringBuilder builder, String name, double value) {
        if (!Double.isNaN(value))
            field(builder, name).append(value);
    }

    public static void append(StringBuilder builder, String name, int value) {
        if (value != Integer.MIN_VALUE)
            field(builder, name).append(value);
    }

    /**
     * Booleans have no absent marker, so they are always printed.
     */
    public static void append(StringBuilder builder, String name, boolean value) {
        field(builder, name).append(value);
    }

    /**
     * A LongArrayList prints as [1, 2]; other values use their toString; null is skipped.
     */
    public static void append(StringBuilder builder, String name, Object value) {
        if (value instanceof LongArrayList) {
            final LongArrayList list = (LongArrayList) value;
            field(builder, name).append('[');
            for (int i = 0; i < list.size(); i++)
                builder.append(i == 0 ? "" : ", ").append(list.getLong(i));
            builder.append(']');
        } else if (value != null) {
            field(builder, name).append(value);
        }
    }

    /**
     * Needs a non-empty builder: the first field after the opening '{' gets no separator, and
     * every later one gets ", ".
     */
    private static StringBuilder field(StringBuilder builder, String name) {
        if (builder.charAt(builder.length() - 1) != '{')
            builder.append(", ");
        return builder.append(name).append('=');
    }
}
