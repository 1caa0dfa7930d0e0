/*
 * Encodes an index update as message type 1207, relying on the inherited size and write.
 */
package lansaren.ember.message.smd;

import lansaren.anvil.util.codec.MonoEncoder;

public final class IndexUpdateEncoder extends InstrumentUpdateEncoder<IndexUpdate>
        implements MonoEncoder<IndexUpdate> {

    public static final IndexUpdateEncoder INSTANCE = new IndexUpdateEncoder();

    @Override
    public int getMessageType() {
        return 1207;
    }
}
