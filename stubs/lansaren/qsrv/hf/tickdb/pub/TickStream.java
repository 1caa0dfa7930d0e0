// Stand-in for the tick database client (lansaren.qsrv): a stream of messages.
package lansaren.qsrv.hf.tickdb.pub;

public interface TickStream {
    String getKey();
}
