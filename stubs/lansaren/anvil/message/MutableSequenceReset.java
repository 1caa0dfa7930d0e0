// Stand-in for the maker's service framework (lansaren.anvil.message): a SequenceReset with setters.
package lansaren.anvil.message;

public class MutableSequenceReset implements SequenceReset {

    private long sequence = Long.MIN_VALUE;

    @Override
    public long getSequence() {
        return sequence;
    }

    @Override
    public boolean hasSequence() {
        return sequence != Long.MIN_VALUE;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public void copyFrom(SequenceReset source) {
        sequence = source.getSequence();
    }

    public void reuse() {
        sequence = Long.MIN_VALUE;
    }

    @Override
    public String toString() {
        return "SequenceReset{\"sequence\": " + sequence + "}";
    }
}
