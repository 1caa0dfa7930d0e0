// Stand-in for the maker's utility library (lansaren.anvil.util): a reusable text builder that also writes decimals, alphanumerics and times (UTC).
package lansaren.anvil.util;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.codec.AlphanumericCodec;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public final class AsciiStringBuilder implements CharSequence {

    private static final DateTimeFormatter TIMESTAMP = formatter("yyyy-MM-dd HH:mm:ss.SSS");
    private static final DateTimeFormatter TIMESTAMP_ISO = formatter("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final DateTimeFormatter TIME = formatter("HH:mm:ss.SSS");
    private static final DateTimeFormatter DATE_ISO = formatter("yyyy-MM-dd");

    private final StringBuilder text;

    public AsciiStringBuilder() {
        this(16);
    }

    public AsciiStringBuilder(final int capacity) {
        this.text = new StringBuilder(capacity);
    }

    public AsciiStringBuilder clear() {
        text.setLength(0);
        return this;
    }

    public AsciiStringBuilder append(final CharSequence value) {
        text.append(value);
        return this;
    }

    public AsciiStringBuilder append(final CharSequence value, final int start, final int end) {
        text.append(value, start, end);
        return this;
    }

    public AsciiStringBuilder append(final char value) {
        text.append(value);
        return this;
    }

    public AsciiStringBuilder append(final long value) {
        text.append(value);
        return this;
    }

    public AsciiStringBuilder append(final double value) {
        text.append(value);
        return this;
    }

    public AsciiStringBuilder append(final boolean value) {
        text.append(value);
        return this;
    }

    public AsciiStringBuilder appendDecimal64(final long value) {
        return append(Decimal64Utils.toString(value));
    }

    public AsciiStringBuilder appendAlphanumeric(final long value) {
        return append(AlphanumericCodec.decode(value));
    }

    public AsciiStringBuilder appendTimestamp(final long value) {
        return append(TIMESTAMP.format(Instant.ofEpochMilli(value)));
    }

    public AsciiStringBuilder appendTimestampISO(final long value) {
        return append(TIMESTAMP_ISO.format(Instant.ofEpochMilli(value)));
    }

    public AsciiStringBuilder appendTime(final long value) {
        return append(TIME.format(Instant.ofEpochMilli(value)));
    }

    public AsciiStringBuilder appendDateISO(final long value) {
        return append(DATE_ISO.format(Instant.ofEpochMilli(value)));
    }

    @Override
    public int length() {
        return text.length();
    }

    @Override
    public char charAt(final int index) {
        return text.charAt(index);
    }

    @Override
    public CharSequence subSequence(final int start, final int end) {
        return text.subSequence(start, end);
    }

    @Override
    public String toString() {
        return text.toString();
    }

    private static DateTimeFormatter formatter(final String pattern) {
        return DateTimeFormatter.ofPattern(pattern).withZone(ZoneOffset.UTC);
    }
}
