// Stand-in for the maker's data stream library (lansaren.data.stream): a sink of messages.
package lansaren.data.stream;

public interface MessageChannel<T> extends AutoCloseable {
    void send(T message);

    @Override
    void close();
}
