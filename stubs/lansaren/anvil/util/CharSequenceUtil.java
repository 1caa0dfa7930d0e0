// Stand-in for the maker's utility library (lansaren.anvil.util): null-safe CharSequence helpers that compare by content.
package lansaren.anvil.util;

public final class CharSequenceUtil {

    private CharSequenceUtil() {
    }

    public static boolean isEmptyOrNull(final CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean equals(final CharSequence a, final CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.length() != b.length()) {
            return false;
        }
        for (int i = 0; i < a.length(); i++) {
            if (a.charAt(i) != b.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    public static String toString(final CharSequence text) {
        return text == null ? null : text.toString();
    }

    public static boolean startsWith(final CharSequence text, final CharSequence prefix) {
        return text != null && text.length() >= prefix.length() && equals(text.subSequence(0, prefix.length()), prefix);
    }

    public static boolean contains(final CharSequence text, final char c) {
        return indexOf(text, c) >= 0;
    }

    public static int indexOf(final CharSequence text, final char c) {
        return indexOf(text, 0, c);
    }

    public static int indexOf(final CharSequence text, final int from, final char c) {
        for (int i = from; i < text.length(); i++) {
            if (text.charAt(i) == c) {
                return i;
            }
        }
        return -1;
    }
}
