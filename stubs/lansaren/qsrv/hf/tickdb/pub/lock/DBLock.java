// Stand-in for the tick database client (lansaren.qsrv): a lock held on a stream.
package lansaren.qsrv.hf.tickdb.pub.lock;

public interface DBLock {
    void release();
}
