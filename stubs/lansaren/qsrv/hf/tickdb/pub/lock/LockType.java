// Stand-in for the tick database client (lansaren.qsrv): the kind of a stream lock.
package lansaren.qsrv.hf.tickdb.pub.lock;

public enum LockType {
    READ
}
