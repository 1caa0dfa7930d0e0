/*
 * Mutable holder for the reply to a risk update request: the request id, a success flag with an
 * error text, the projection and the table commands. Its field order is the wire order that
 * RiskUpdateResponseDecoder reads and RiskUpdateResponseEncoder writes, with the success flag
 * second, between the two texts.
 */
package lansaren.ember.message.risk;

import lansaren.util.collections.generated.ObjectList;

import static lansaren.ember.message.common.MessageUtil.append;

public class MutableRiskUpdateResponse implements RiskUpdateResponse {

    private CharSequence requestId;
    private boolean success;
    private CharSequence errorMessage;
    private CharSequence projection;
    private ObjectList<RiskTableCommand> commands;

    public CharSequence getRequestId() { return requestId; }
    public void setRequestId(CharSequence requestId) { this.requestId = requestId; }

    /**
     * A plain boolean, so a response whose flag is never set reports false.
     */
    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }

    public CharSequence getErrorMessage() { return errorMessage; }
    public void setErrorMessage(CharSequence errorMessage) { this.errorMessage = errorMessage; }

    public CharSequence getProjection() { return projection; }
    public void setProjection(CharSequence projection) { this.projection = projection; }

    /**
     * The command list is kept by reference, exactly as given to the setter.
     */
    public ObjectList<RiskTableCommand> getCommands() { return commands; }
    public void setCommands(ObjectList<RiskTableCommand> commands) { this.commands = commands; }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("RiskUpdateResponse{");
        append(builder, "requestId", requestId);
        append(builder, "success", success);
        append(builder, "errorMessage", errorMessage);
        append(builder, "projection", projection);
        append(builder, "commands", commands);
        return builder.append('}').toString();
    }
}
