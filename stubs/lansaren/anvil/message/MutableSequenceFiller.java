// Stand-in for the maker's service framework (lansaren.anvil.message): a SequenceFiller with setters.
package lansaren.anvil.message;

public class MutableSequenceFiller implements SequenceFiller {

    private long delta = Long.MIN_VALUE;

    @Override
    public long getDelta() {
        return delta;
    }

    @Override
    public boolean hasDelta() {
        return delta != Long.MIN_VALUE;
    }

    public void setDelta(long delta) {
        this.delta = delta;
    }

    public void copyFrom(SequenceFiller source) {
        delta = source.getDelta();
    }

    public void reuse() {
        delta = Long.MIN_VALUE;
    }

    @Override
    public String toString() {
        return "SequenceFiller{\"delta\": " + delta + "}";
    }
}
