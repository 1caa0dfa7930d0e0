/*
 * Encodes an equity update as message type 1204, using the inherited size and write, so only the
 * common fields.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.codec.MonoEncoder;

public final class EquityUpdateEncoder extends InstrumentUpdateEncoder<EquityUpdate>
        implements MonoEncoder<EquityUpdate> {

    public static final EquityUpdateEncoder INSTANCE = new EquityUpdateEncoder();

    @Override
    public int getMessageType() {
        return 1204;
    }
}
