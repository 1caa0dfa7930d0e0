/*
 * Holds the settings a drop-copy service is created with: an alphanumeric id, a name, a clock and
 * a counter factory.
 */
package lansaren.ember.service.dropcopy;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.anvil.util.counter.CounterFactory;

public class DropCopyContext {

    /**
     * Set from the name in the constructor, but kept as an independent field afterwards.
     */
    @Alphanumeric
    protected long id;
    protected String name;
    protected EpochClock clock;
    protected CounterFactory counterFactory;

    public DropCopyContext(String name, EpochClock clock, CounterFactory counterFactory) {
        // The id is derived from the name only here; later calls to setName or setId do not keep
        // the two in step.
        this.id = AlphanumericCodec.encode(name);
        this.name = name;
        this.clock = clock;
        this.counterFactory = counterFactory;
    }

    @Alphanumeric
    public long getId() {
        return id;
    }

    public void setId(@Alphanumeric long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Changes only the name; the id keeps its earlier value unless setId is also called.
     */
    public void setName(String name) {
        this.name = name;
    }

    public EpochClock getClock() {
        return clock;
    }

    public void setClock(EpochClock clock) {
        this.clock = clock;
    }

    public CounterFactory getCounterFactory() {
        return counterFactory;
    }

    public void setCounterFactory(CounterFactory counterFactory) {
        this.counterFactory = counterFactory;
    }
}
