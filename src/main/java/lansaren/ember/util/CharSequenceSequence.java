package lansaren.ember.util;

/**
 * Source of ids: every call gives a value not given before.
 */
public interface CharSequenceSequence {

    /**
     * Every call advances the sequence, so a value the caller drops is never given again.
     */
    CharSequence next();
}
