/*
 * Decodes a risk update request into a reused MutableRiskUpdateRequest: request id, projection,
 * then the command list. Each command is read by a RiskTableCommandDecoder taken from the cache.
 */
package lansaren.ember.message.risk;

import lansaren.anvil.util.CachedFactory;
import lansaren.ember.message.common.MessageDecoder;
import lansaren.util.collections.generated.ObjectArrayList;

public class RiskUpdateRequestDecoder extends MessageDecoder<MutableRiskUpdateRequest> {

    private final ObjectArrayList<RiskTableCommand> commands;
    private final CachedFactory<RiskTableCommandDecoder> commandDecoders;

    public RiskUpdateRequestDecoder() {
        this(new ObjectArrayList<>(), new CachedFactory<>(8, RiskTableCommandDecoder::new));
    }

    /**
     * Takes the command list and decoder cache from the caller; handing the same ones to two
     * decoders makes them share that state.
     */
    public RiskUpdateRequestDecoder(ObjectArrayList<RiskTableCommand> commands,
                                    CachedFactory<RiskTableCommandDecoder> commandDecoders) {
        super(new MutableRiskUpdateRequest());
        this.commands = commands;
        this.commandDecoders = commandDecoders;
    }

    @Override
    protected void read(MutableRiskUpdateRequest message) {
        message.setRequestId(getText());
        message.setProjection(getText());
        message.setCommands(getList(commands, commandDecoders));
    }
}
