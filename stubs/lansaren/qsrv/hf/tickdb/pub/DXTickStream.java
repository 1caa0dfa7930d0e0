// Stand-in for the tick database client (lansaren.qsrv): a stream of a tick database.
package lansaren.qsrv.hf.tickdb.pub;

import lansaren.qsrv.hf.pub.InstrumentIdentity;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.tickdb.pub.lock.DBLock;
import lansaren.qsrv.hf.tickdb.pub.lock.LockType;

public interface DXTickStream extends TickStream {
    DXTickDB getDB();

    TickLoader<InstrumentMessage> createLoader(LoadingOptions options);

    TickCursor select(long time, SelectionOptions options, String[] types, CharSequence[] symbols);

    /** The instruments that have messages in the stream, in order of first appearance. */
    InstrumentIdentity[] listEntities();

    DBLock lock(LockType type);
}
