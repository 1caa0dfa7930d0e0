// Stand-in for the maker's FIX engine (lansaren.efix): where an endpoint session records the messages it receives and sends.
package lansaren.efix.endpoint.log;

import lansaren.anvil.util.buffer.Buffer;

public interface MessageLog {
    void log(boolean inbound, long time, Buffer buffer, int offset, int length);

    void flush();

    void close();
}
