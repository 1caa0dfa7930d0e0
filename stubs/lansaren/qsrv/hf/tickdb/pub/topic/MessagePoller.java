// Stand-in for the tick database client (lansaren.qsrv): reads what a topic consumer has received, without waiting.
package lansaren.qsrv.hf.tickdb.pub.topic;

public interface MessagePoller extends AutoCloseable {
    /** Hands at most limit waiting messages to the processor; returns how many. */
    int processMessages(int limit, MessageProcessor processor);

    /** How full the consumer's buffer of unread messages is, 0 to 100. */
    byte getBufferFillPercentage();

    @Override
    void close();
}
