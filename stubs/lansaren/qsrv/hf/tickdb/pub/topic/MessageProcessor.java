// Stand-in for the tick database client (lansaren.qsrv): takes the messages of a poller.
package lansaren.qsrv.hf.tickdb.pub.topic;

import lansaren.qsrv.hf.pub.InstrumentMessage;

@FunctionalInterface
public interface MessageProcessor {
    void process(InstrumentMessage message);
}
