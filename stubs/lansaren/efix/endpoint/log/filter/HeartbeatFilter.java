// Stand-in for the maker's FIX engine (lansaren.efix): a log filter that drops Heartbeat (35=0) messages.
package lansaren.efix.endpoint.log.filter;

import lansaren.anvil.util.buffer.Buffer;

public class HeartbeatFilter implements Filter {
    private static final byte[] HEARTBEAT = {1, '3', '5', '=', '0', 1};

    @Override
    public boolean accept(Buffer buffer, int offset, int length) {
        for (int i = offset, end = offset + length - HEARTBEAT.length; i <= end; i++) {
            int j = 0;
            while (j < HEARTBEAT.length && buffer.getByte(i + j) == HEARTBEAT[j])
                j++;
            if (j == HEARTBEAT.length)
                return false;
        }
        return true;
    }
}
