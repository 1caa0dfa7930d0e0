package lansaren.ember.service.oms.risk.api;

import lansaren.ember.service.oms.position.ProjectionPath;
import lansaren.ember.service.op.RequestRejectException;

/**
 * Vetoes a request that breaches a risk limit, an expected refusal; its message is the breach message.
 * One instance is reused (no stack trace), so it is valid until the next reset.
 */
public final class RiskRuleBreachException extends RequestRejectException {

    private String message;

    public RiskRuleBreachException() {
        super(null);
    }

    public RiskRuleBreachException reset(ProjectionPath path, String limitName, int errorCode, CharSequence message) {
        // Only the message is kept, and it is copied so the caller may reuse its buffer. Path,
        // limit name and code are not stored.
        this.message = String.valueOf(message);
        return this;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
