/*
 * Shared stackless exception signalling a position request field that the projection cannot filter
 * on.
 */
package lansaren.ember.service.engine;

final class InvalidConditionException extends RuntimeException {

    static final InvalidConditionException INSTANCE = new InvalidConditionException();

    @Override
    public synchronized Throwable fillInStackTrace() {
        return null;
    }
}
