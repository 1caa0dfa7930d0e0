package lansaren.ember.util;

/**
 * Shared setting of the error throttlers made from it: how many errors each one lets through in
 * one interval.
 */
public final class ErrorThrottlerManager {

    /**
     * Every throttler made from this manager allows 10 errors per 60000 ms interval.
     */
    final int maxErrorsPerInterval = 10;
    final long intervalMillis = 60_000;
}
