/*
 * Mutable holder for a risk update request: a request id, a projection and a list of table
 * commands to apply. RiskUpdateRequestDecoder fills the three fields in the order
 * RiskUpdateRequestEncoder writes them: request id, projection, commands.
 */
package lansaren.ember.message.risk;

import lansaren.util.collections.generated.ObjectList;

import static lansaren.ember.message.common.MessageUtil.append;

public class MutableRiskUpdateRequest implements RiskUpdateRequest {

    private CharSequence requestId;
    private CharSequence projection;
    private ObjectList<RiskTableCommand> commands;

    public CharSequence getRequestId() { return requestId; }
    public void setRequestId(CharSequence requestId) { this.requestId = requestId; }

    public CharSequence getProjection() { return projection; }
    public void setProjection(CharSequence projection) { this.projection = projection; }

    /**
     * The command list is kept by reference; the setter neither copies it nor checks it for null.
     */
    public ObjectList<RiskTableCommand> getCommands() { return commands; }
    public void setCommands(ObjectList<RiskTableCommand> commands) { this.commands = commands; }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("RiskUpdateRequest{");
        append(builder, "requestId", requestId);
        append(builder, "projection", projection);
        append(builder, "commands", commands);
        return builder.append('}').toString();
    }
}
