// Stand-in for the tick database client (lansaren.qsrv): a database whose streams can be created and written.
package lansaren.qsrv.hf.tickdb.pub;

public interface WritableTickDB extends AutoCloseable {
    DXTickStream getStream(String key);

    DXTickStream createStream(String key, StreamOptions options);

    @Override
    void close();
}
