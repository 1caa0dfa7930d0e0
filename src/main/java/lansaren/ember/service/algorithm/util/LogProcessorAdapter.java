package lansaren.ember.service.algorithm.util;

import lansaren.gflog.Log;

import java.util.function.Consumer;

/**
 * Hands the messages of a library that reports through a text consumer (the order book) to a log,
 * as warnings.
 */
public final class LogProcessorAdapter implements Consumer<CharSequence> {

    private final Log log;

    public LogProcessorAdapter(Log log) {
        this.log = log;
    }

    @Override
    public void accept(CharSequence message) {
        // Every message is logged at warning level, whatever it says; nothing is filtered.
        log.warn().append(message).commit();
    }
}
