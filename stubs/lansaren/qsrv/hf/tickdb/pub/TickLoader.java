// Stand-in for the tick database client (lansaren.qsrv): writes messages into a stream.
package lansaren.qsrv.hf.tickdb.pub;

import lansaren.data.stream.MessageChannel;

public interface TickLoader<T> extends MessageChannel<T> {
}
