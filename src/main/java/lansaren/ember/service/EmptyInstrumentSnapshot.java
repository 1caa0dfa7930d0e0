/*
 * Supplies one shared instance by handing an immutable empty list to AbstractInstrumentSnapshot;
 * the private constructor keeps INSTANCE the only object.
 */
package lansaren.ember.service;

import java.util.Collections;

/**
 * Snapshot without instruments.
 */
public final class EmptyInstrumentSnapshot extends AbstractInstrumentSnapshot {

    public static final EmptyInstrumentSnapshot INSTANCE = new EmptyInstrumentSnapshot();

    private EmptyInstrumentSnapshot() {
        super(Collections.emptyList());
    }
}
