package lansaren.ember.service;

import lansaren.ember.message.smd.InstrumentUpdate;

import java.util.function.Consumer;

import javax.annotation.Nullable;

/**
 * A fixed set of instruments, known at start-up.
 */
public interface InstrumentSnapshot {

    /**
     * Number of instruments. get(int) takes an index below this.
     */
    int size();

    InstrumentUpdate get(int index);

    /** The last instrument listed under the symbol, or null. */
    @Nullable
    InstrumentUpdate get(CharSequence symbol);

    /**
     * Visits every instrument, in no order this interface promises.
     */
    void forEach(Consumer<InstrumentUpdate> consumer);

    /** Hands each instrument to the handler method of its kind. */
    void forEach(InstrumentUpdateHandler handler);
}
