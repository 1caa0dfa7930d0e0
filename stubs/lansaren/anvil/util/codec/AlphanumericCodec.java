// Stand-in for the maker's codec library (lansaren.anvil.util.codec): packs up to 10 characters into a long.
package lansaren.anvil.util.codec;

/**
 * Six bits per character (digits, letters of both cases, '_' and '-'), first character in the highest bits,
 * the length in the lowest four bits. Empty text is 0, null is Long.MIN_VALUE.
 */
public final class AlphanumericCodec {

    private static final int MAX_LENGTH = 10;

    private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_-";

    private AlphanumericCodec() {
    }

    public static long encode(final CharSequence text) {
        if (text == null) {
            return Long.MIN_VALUE;
        }
        final int length = text.length();
        if (length > MAX_LENGTH) {
            throw new IllegalArgumentException("Alphanumeric text is longer than " + MAX_LENGTH + ": " + text);
        }
        long value = length;
        for (int i = 0; i < length; i++) {
            final int code = ALPHABET.indexOf(text.charAt(i));
            if (code < 0) {
                throw new IllegalArgumentException("Not alphanumeric text: " + text);
            }
            value |= (long) code << (58 - 6 * i);
        }
        return value;
    }

    public static String decode(final long value) {
        if (value == Long.MIN_VALUE) {
            return null;
        }
        final int length = (int) (value & 0xF);
        final char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = ALPHABET.charAt((int) (value >>> (58 - 6 * i)) & 0x3F);
        }
        return new String(chars);
    }

    public static boolean isValidAndNotEmpty(final CharSequence text) {
        if (text == null || text.length() == 0 || text.length() > MAX_LENGTH) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (ALPHABET.indexOf(text.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotEmpty(final long value) {
        return value != Long.MIN_VALUE && (value & 0xF) != 0;
    }

    public static void verifyNotEmpty(final long value) {
        if (!isNotEmpty(value)) {
            throw new IllegalArgumentException("Alphanumeric value is empty");
        }
    }

    public static void verifyNotEmpty(final CharSequence text) {
        if (text == null || text.length() == 0) {
            throw new IllegalArgumentException("Text is empty");
        }
    }
}
