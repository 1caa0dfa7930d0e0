/*
 * Reads messages from one or more TimeBase streams through a cursor that is polled without
 * blocking. The constructor selects the streams and opens the cursor. processMessages drains up to
 * a limit of ready messages into the processor, and close releases the cursor.
 */
package lansaren.ember.service.gateway.marketdata;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.ember.service.timebase.TimebaseUtil;
import lansaren.ember.timebase.util.ParentIgnoringTypeLoader;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.DXTickStream;
import lansaren.qsrv.hf.tickdb.pub.SelectionOptions;
import lansaren.qsrv.hf.tickdb.pub.TickCursor;
import lansaren.qsrv.hf.tickdb.pub.TickStream;
import lansaren.qsrv.hf.tickdb.pub.topic.ConsumerPreferences;
import lansaren.qsrv.hf.tickdb.pub.topic.MessagePoller;
import lansaren.qsrv.hf.tickdb.pub.topic.MessageProcessor;
import lansaren.util.concurrent.IntermittentlyAvailableCursor;
import lansaren.util.concurrent.NextResult;
import lansaren.util.lang.Util;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class CursorPoller implements MessagePoller {
    private final IntermittentlyAvailableCursor cursor;


    CursorPoller(DXTickDB timebase, List<String> streamKeys, @Nullable String[] symbols, ConsumerPreferences prefs, @Nullable String[] types, long warmUpInterval, String gatewayName, EpochClock clock) {
        SelectionOptions options = new SelectionOptions(prefs.raw, true);

        options.allowLateOutOfOrder = true;
        options.typeLoader = ParentIgnoringTypeLoader.INSTANCE;

        DXTickStream[] tickStreams = TimebaseUtil.getStreams(timebase, streamKeys);
        long now = clock.time();
        // Start of the warm-up window: with now 10,000 and warmUpInterval 3,000 the single-stream
        // cursor starts at 7,000.
        long time = now - warmUpInterval;

        TimeBaseMessagePollerFactory.LOG.info("Opening cursor for market data gateway %s for stream(s) %s at timestamp %s (current time: %s, warmUpInterval: %s)")
                .with(gatewayName)
                .with(streamKeys)
                .with(time)
                .with(now)
                .with(warmUpInterval);

        if (tickStreams.length == 1) {
            // The cast requires the selected cursor to implement IntermittentlyAvailableCursor;
            // otherwise a ClassCastException leaves the constructor.
            cursor = (IntermittentlyAvailableCursor)tickStreams[0].select(time, options, types, symbols);
        } else {
            // Several streams are selected through the database from Long.MIN_VALUE + 1, so the
            // warm-up start time is not applied on this branch.
            cursor = (IntermittentlyAvailableCursor)timebase.select(Long.MIN_VALUE + 1, options, types, symbols, (TickStream[]) tickStreams);
        }
        ((TickCursor)cursor).setAvailabilityListener(() -> {

        });

    }

    @Override
    public int processMessages(int limit, @Nonnull MessageProcessor processor) {
        int count = 0;

        // Stops at the limit or at the first result other than OK; with limit 16 and five ready
        // messages it returns 5, and limit 0 returns 0 without touching the cursor.
        while (count < limit && cursor.nextIfAvailable() == NextResult.OK) {
            count++;
            processor.process(((TickCursor)cursor).getMessage());
        }

        return count;
    }


    @Override
    public byte getBufferFillPercentage() {
        // Always 0 for cursor-based polling.
        return 0;
    }

    @Override
    public void close() {
        Util.close(cursor);
    }
}
