// Stand-in for the maker's service framework (lansaren.anvil.message): the sequence a reader restarts from (type 1).
package lansaren.anvil.message;

public class MutableSequenceReset {

    private long sequence;

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }
}
