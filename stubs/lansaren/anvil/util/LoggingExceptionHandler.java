// Stand-in for the maker's utility library (lansaren.anvil.util): an Agrona ErrorHandler that logs the error.
package lansaren.anvil.util;

import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import org.agrona.ErrorHandler;

public final class LoggingExceptionHandler implements ErrorHandler {

    public static final LoggingExceptionHandler DEFAULT = new LoggingExceptionHandler(LogFactory.getLog(LoggingExceptionHandler.class));

    private final Log log;

    public LoggingExceptionHandler(final Log log) {
        this.log = log;
    }

    @Override
    public void onError(final Throwable error) {
        log.error("Unexpected error: %s").with(error);
    }
}
