// Stand-in for the maker's utility library (lansaren.anvil.util): ASCII text viewed in place in a buffer, equal by content to any CharSequence.
package lansaren.anvil.util;

import org.agrona.DirectBuffer;

public final class AsciiStringFlyweight implements ByteSequence {

    private DirectBuffer buffer;
    private int offset;
    private int length;

    public AsciiStringFlyweight wrap(final DirectBuffer buffer, final int offset, final int length) {
        this.buffer = buffer;
        this.offset = offset;
        this.length = length;
        return this;
    }

    @Override
    public int length() {
        return length;
    }

    @Override
    public char charAt(final int index) {
        return (char) (buffer.getByte(offset + index) & 0xFF);
    }

    @Override
    public CharSequence subSequence(final int start, final int end) {
        return toString().substring(start, end);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof CharSequence && CharSequenceUtil.equals(this, (CharSequence) other);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return length == 0 ? "" : buffer.getStringWithoutLengthAscii(offset, length);
    }
}
