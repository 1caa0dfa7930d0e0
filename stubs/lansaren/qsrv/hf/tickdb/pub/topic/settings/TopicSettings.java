// Stand-in for the tick database client (lansaren.qsrv): the settings of a new topic (the stand-in has none to set).
package lansaren.qsrv.hf.tickdb.pub.topic.settings;

public class TopicSettings {
}
