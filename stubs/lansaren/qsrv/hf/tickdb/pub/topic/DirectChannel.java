// Stand-in for the tick database client (lansaren.qsrv): a topic that messages can be published to.
package lansaren.qsrv.hf.tickdb.pub.topic;

import lansaren.data.stream.MessageChannel;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.tickdb.pub.LoadingOptions;

public interface DirectChannel {
    MessageChannel<InstrumentMessage> createPublisher(LoadingOptions options);
}
