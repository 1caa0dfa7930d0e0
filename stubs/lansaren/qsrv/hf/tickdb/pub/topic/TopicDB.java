// Stand-in for the tick database client (lansaren.qsrv): topics: message channels without history (in the stand-in, stream files read from their end).
package lansaren.qsrv.hf.tickdb.pub.topic;

import lansaren.qsrv.hf.pub.md.RecordClassDescriptor;
import lansaren.qsrv.hf.tickdb.pub.topic.settings.TopicSettings;

import java.util.List;

public interface TopicDB {
    List<String> listTopics();

    /** A consumer of the messages published after it was created. */
    MessagePoller createPollingConsumer(String topicKey, ConsumerPreferences preferences);

    /** The topic, or null when there is none. */
    DirectChannel getTopic(String topicKey);

    DirectChannel createTopic(String topicKey, RecordClassDescriptor[] types, TopicSettings settings);
}
