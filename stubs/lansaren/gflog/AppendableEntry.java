// Stand-in for the maker's logging library (lansaren.gflog): the text of a log entry being built.
package lansaren.gflog;

public interface AppendableEntry {

    AppendableEntry append(CharSequence text);

    AppendableEntry appendDecimal64(long value);

    AppendableEntry appendAlphanumeric(long value);
}
