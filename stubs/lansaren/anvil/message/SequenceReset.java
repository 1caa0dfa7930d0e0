// Stand-in for the maker's service framework (lansaren.anvil.message): the sequence a reader restarts from (type 1).
package lansaren.anvil.message;

public interface SequenceReset {

    long getSequence();

    boolean hasSequence();
}
