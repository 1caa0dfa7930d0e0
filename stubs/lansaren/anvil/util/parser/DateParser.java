// Stand-in for the maker's utility library (lansaren.anvil.util.parser): parses dates.
package lansaren.anvil.util.parser;

import java.time.LocalDate;
import java.time.ZoneOffset;

public final class DateParser {

    private DateParser() {
    }

    /** Parses "yyyy-MM-dd" starting at offset into epoch milliseconds of that day's UTC midnight. */
    public static long parseDateISO(final CharSequence text, final int offset) {
        return LocalDate.parse(text.subSequence(offset, offset + 10)).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }
}
