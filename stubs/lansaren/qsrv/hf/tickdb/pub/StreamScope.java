// Stand-in for the tick database client (lansaren.qsrv): whether a stream keeps its data (both are files in the stand-in).
package lansaren.qsrv.hf.tickdb.pub;

public enum StreamScope {
    DURABLE, TRANSIENT
}
