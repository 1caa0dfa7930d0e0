// Stand-in for the maker's utility library (lansaren.anvil.util.counter): creates counters in its parent under "group/name/".
package lansaren.anvil.util.counter;

public final class ParentCounterFactory implements CounterFactory {

    private final String prefix;
    private final CounterFactory parent;

    public ParentCounterFactory(final String group, final String name, final CounterFactory parent) {
        this.prefix = group + '/' + name + '/';
        this.parent = parent;
    }

    public CounterFactory getParent() {
        return parent;
    }

    @Override
    public Counter newCounter(final String name) {
        return parent.newCounter(prefix + name);
    }

    @Override
    public Counter newCompCounter(final String scope, final String name) {
        return parent.newCompCounter(prefix + scope, name);
    }

    @Override
    public Counter newCompCounter(final String scope, final String name, final CharSequence key) {
        return parent.newCompCounter(prefix + scope, name, key);
    }
}
