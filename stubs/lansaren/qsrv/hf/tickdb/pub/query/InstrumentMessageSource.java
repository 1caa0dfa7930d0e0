// Stand-in for the tick database client (lansaren.qsrv): a source of messages read one by one.
package lansaren.qsrv.hf.tickdb.pub.query;

import lansaren.qsrv.hf.pub.InstrumentIdentity;
import lansaren.qsrv.hf.pub.InstrumentMessage;

public interface InstrumentMessageSource extends AutoCloseable {
    /** Moves to the next message; a live source waits for one, a historical one returns false at the end. */
    boolean next();

    InstrumentMessage getMessage();

    String getCurrentStreamKey();

    /** Adds the instrument to a source opened for a list of symbols. */
    void addEntity(InstrumentIdentity entity);

    void removeEntity(InstrumentIdentity entity);

    @Override
    void close();
}
