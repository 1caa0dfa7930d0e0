// Stand-in for the maker's utility library (lansaren.anvil.util): text checks.
package lansaren.anvil.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(final CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(final CharSequence text) {
        return !isEmpty(text);
    }

    public static void verifyNotEmpty(final CharSequence text) {
        if (isEmpty(text)) {
            throw new IllegalArgumentException("Text is empty");
        }
    }

    public static String removeStart(final String text, final String prefix) {
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }
}
