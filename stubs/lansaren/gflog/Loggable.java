// Stand-in for the maker's logging library (lansaren.gflog): an object that writes itself into a log entry.
package lansaren.gflog;

public interface Loggable {

    void appendTo(AppendableEntry entry);
}
