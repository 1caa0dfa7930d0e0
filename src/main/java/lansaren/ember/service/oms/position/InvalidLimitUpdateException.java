package lansaren.ember.service.oms.position;

/**
 * A risk limit update that cannot be applied.
 */
public class InvalidLimitUpdateException extends Exception {

    /**
     * Checked, so callers applying limit updates must handle a rejected update.
     */
    public InvalidLimitUpdateException(String message) {
        super(message);
    }

    public InvalidLimitUpdateException(String message, Throwable cause) {
        super(message, cause);
    }
}
