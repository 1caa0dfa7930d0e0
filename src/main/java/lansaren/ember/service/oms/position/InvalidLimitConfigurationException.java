package lansaren.ember.service.oms.position;

/**
 * Risk tables configured in a way that cannot work.
 */
public class InvalidLimitConfigurationException extends RuntimeException {

    /**
     * Unchecked, so it propagates from setup code without being declared.
     */
    public InvalidLimitConfigurationException(String message) {
        super(message);
    }
}
