// Stand-in for the maker's service framework (lansaren.anvil.message): a gap that advances the sequence by delta (type 6).
package lansaren.anvil.message;

public class MutableSequenceFiller {

    private long delta;

    public long getDelta() {
        return delta;
    }

    public void setDelta(long delta) {
        this.delta = delta;
    }
}
