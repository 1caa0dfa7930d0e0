// Stand-in for the tick database client (lansaren.qsrv): a tick database: streams, topics, cursors over several streams and QQL queries.
package lansaren.qsrv.hf.tickdb.pub;

import lansaren.qsrv.hf.tickdb.pub.query.InstrumentMessageSource;
import lansaren.qsrv.hf.tickdb.pub.query.Parameter;
import lansaren.qsrv.hf.tickdb.pub.topic.TopicDB;

public interface DXTickDB extends WritableTickDB {
    TopicDB getTopicDB();

    /** Messages of the streams from the given time, merged by time; null types or symbols select all. */
    TickCursor select(long time, SelectionOptions options, String[] types, CharSequence[] symbols, TickStream[] streams);

    InstrumentMessageSource executeQuery(String qql, SelectionOptions options, Parameter... parameters);
}
