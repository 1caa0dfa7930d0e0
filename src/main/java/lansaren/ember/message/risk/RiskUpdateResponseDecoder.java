/*
 * Decodes a risk update reply into a reused MutableRiskUpdateResponse, reading request id, success
 * flag, error text, projection and commands in the order RiskUpdateResponseEncoder writes them.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.CachedFactory;
import lansaren.ember.message.common.MessageDecoder;
import lansaren.util.collections.generated.ObjectArrayList;

public class RiskUpdateResponseDecoder extends MessageDecoder<MutableRiskUpdateResponse> {

    private final ObjectArrayList<RiskTableCommand> commands;
    private final CachedFactory<RiskTableCommandDecoder> commandDecoders;

    public RiskUpdateResponseDecoder() {
        this(new ObjectArrayList<>(), new CachedFactory<>(8, RiskTableCommandDecoder::new));
    }

    /**
     * The command list and decoder cache come from the caller, so decoders given the same ones
     * share them; the no-argument constructor makes fresh ones.
     */
    public RiskUpdateResponseDecoder(ObjectArrayList<RiskTableCommand> commands,
                                     CachedFactory<RiskTableCommandDecoder> commandDecoders) {
        super(new MutableRiskUpdateResponse());
        this.commands = commands;
        this.commandDecoders = commandDecoders;
    }

    @Override
    protected void read(MutableRiskUpdateResponse message) {
        message.setRequestId(getText());
        message.setSuccess(getBoolean());
        message.setErrorMessage(getText());
        message.setProjection(getText());
        message.setCommands(getList(commands, commandDecoders));
    }
}
