/*
 * Unchecked exception for configuration errors; its constructors take no argument, a message, or a
 * message with its cause.
 */
package lansaren.ember.service;

public class EmberConfigException extends RuntimeException {
    public EmberConfigException() {
    }

    public EmberConfigException (String message) {
        super (message);
    }

    public EmberConfigException (String message, Throwable cause) {
        super (message, cause);
    }
}
