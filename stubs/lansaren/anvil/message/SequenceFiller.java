// Stand-in for the maker's service framework (lansaren.anvil.message): a gap that advances the sequence by delta (type 6).
package lansaren.anvil.message;

public interface SequenceFiller {

    long getDelta();

    boolean hasDelta();
}
