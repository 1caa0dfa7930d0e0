package lansaren.ember.util;

/**
 * Ids counted up from a start value, as decimal text. Starting from the clock keeps ids unique
 * across restarts.
 */
public final class CharSeqCounter implements CharSequenceSequence {

    private long value;

    public CharSeqCounter() {
        this(0);
    }

    /**
     * next() increments before formatting, so the first id is initialValue + 1. For example, a new
     * counter gives "1", then "2".
     */
    public CharSeqCounter(long initialValue) {
        this.value = initialValue;
    }

    @Override
    public CharSequence next() {
        // There is no synchronization, so calls from several threads must be serialized by the
        // caller.
        return Long.toString(++value);
    }
}
