// Stand-in for the maker's FIX engine (lansaren.efix): decides which messages a message log writes.
package lansaren.efix.endpoint.log.filter;

import lansaren.anvil.util.buffer.Buffer;

public interface Filter {
    Filter ALL_PASS = (buffer, offset, length) -> true;

    boolean accept(Buffer buffer, int offset, int length);
}
