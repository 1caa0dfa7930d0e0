/*
 * Runs a live consumer driven by a QQL query string. The constructor rejects any non-null query
 * that lacks the substring "live". The base cursor hook is sealed so that it passes the stored
 * query to a subclass's two-argument openCursor. Syntax errors are logged together with the query
 * text, and the static query helper builds that text from a format template, the quoted stream
 * keys and an optional filter.
 */
package lansaren.ember.service.timebase;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.delay.Delay;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.query.InstrumentMessageSource;
import lansaren.util.parsers.SyntaxErrorException;

import java.util.List;
import java.util.stream.Collectors;

public abstract class LiveQueryConsumer extends LiveStreamConsumer {
    protected final String query;

    public LiveQueryConsumer(DXTickDB timebase, String query, EpochClock epochClock, Delay reconnectDelay) {
        super(timebase, epochClock, reconnectDelay);

        // The check runs before the field is set, so a bad query fails construction. A null query
        // passes and reaches subclasses as null.
        verifyQuery(query);

        this.query = query;
    }

    private static void verifyQuery(String query) {
        // This is a plain case-sensitive substring test, so "LIVE" fails while "delivery" passes.
        if (query != null && !query.contains("live")) {
            throw new IllegalArgumentException(
                "Not found \"live\" in query: \"" + query + "\". " +
                    "Make sure you specified valid QQL for live subscription");
        }
    }

    @Override
    protected final InstrumentMessageSource openCursor(DXTickDB timebase) throws Exception {
        return openCursor(timebase, query);
    }

    protected abstract InstrumentMessageSource openCursor(DXTickDB timebase, String query) throws Exception;

    /**
     * The template needs two %s slots: the joined stream list, then the where clause. For example,
     * "select * from %s %s" with streams [a, my stream] and filter "x > 1" gives: select * from a,
     * "my stream" where x > 1. A null filter fills the second slot with an empty string.
     */
    protected static String query(String template, List<String> streams, String filter) {
        if (streams.isEmpty()) {
            throw new IllegalArgumentException("No streams specified");
        }

        String streamsToken = streams.stream()
            .map(TimebaseUtil::toValidIdentifier)
            .collect(Collectors.joining(", "));

        return String.format(template, streamsToken, filter == null ? "" : "where " + filter);
    }

    @Override
    protected void logException(Throwable e) {
        // Only syntax errors get the query text in the log; every other error goes to the base
        // class handling.
        if (e instanceof SyntaxErrorException) {
            LOG.error("Invalid QQL query: \"%s\". Exception: %s")
                .with(query)
                .with(e.getMessage());
        } else {
            super.logException(e);
        }
    }
}
