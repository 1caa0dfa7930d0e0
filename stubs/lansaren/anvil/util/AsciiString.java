// Stand-in for the maker's utility library (lansaren.anvil.util): immutable ASCII text, equal by content to any CharSequence.
package lansaren.anvil.util;

public final class AsciiString implements ByteSequence {

    private final String value;

    public AsciiString(final String value) {
        this.value = value;
    }

    public static AsciiString of(final String value) {
        return value == null ? null : new AsciiString(value);
    }

    @Override
    public int length() {
        return value.length();
    }

    @Override
    public char charAt(final int index) {
        return value.charAt(index);
    }

    @Override
    public CharSequence subSequence(final int start, final int end) {
        return value.subSequence(start, end);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof CharSequence && CharSequenceUtil.equals(this, (CharSequence) other);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
