// Stand-in for the maker's codec library (lansaren.anvil.util.codec): an encoder of one message type.
package lansaren.anvil.util.codec;

public interface MonoEncoder<M> extends Encoder<M> {

    int getMessageType();

    int size(M message);
}
