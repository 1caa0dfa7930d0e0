// Stand-in for the tick database client (lansaren.qsrv): a cursor over stream messages.
package lansaren.qsrv.hf.tickdb.pub;

import lansaren.qsrv.hf.tickdb.pub.query.InstrumentMessageSource;

public interface TickCursor extends InstrumentMessageSource {
    /** Called (on the database's thread) whenever new messages may be available. */
    void setAvailabilityListener(Runnable listener);
}
