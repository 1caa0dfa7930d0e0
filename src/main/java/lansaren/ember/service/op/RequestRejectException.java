package lansaren.ember.service.op;

/**
 * An expected refusal of a request (validation, service state). Instances are shared constants,
 * so no stack trace is filled in.
 */
public class RequestRejectException extends RuntimeException {

    /**
     * No cause, and suppression and stack trace are off, so a shared instance carries no trace
     * from an earlier throw.
     */
    public RequestRejectException(String message) {
        super(message, null, false, false);
    }
}
