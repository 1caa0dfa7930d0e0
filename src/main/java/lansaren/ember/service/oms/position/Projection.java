package lansaren.ember.service.oms.position;

import lansaren.ember.message.risk.ProjectionKey;

import java.util.Arrays;

/**
 * An ordered list of projection keys, the shape of a risk table, named by its keys joined with
 * '/', for example "Account/Symbol". The root projection has no keys and the name "".
 */
public final class Projection {

    public static final Projection ROOT = new Projection(new ProjectionKey[0]);

    private final ProjectionKey[] keys;
    private final String name;

    /**
     * The keys are cloned, so later changes to the caller's array cannot alter the name, equality
     * or hash. For example, keys Account and Symbol give the name "Account/Symbol".
     */
    public Projection(ProjectionKey[] keys) {
        this.keys = keys.clone();
        StringBuilder name = new StringBuilder();
        for (ProjectionKey key : keys) {
            if (name.length() > 0)
                name.append('/');
            name.append(key.name());
        }
        this.name = name.toString();
    }

    public int size() {
        return keys.length;
    }

    public ProjectionKey getProjectionKey(int index) {
        return keys[index];
    }

    /** Null for the root. */
    public ProjectionKey getLastProjectionKey() {
        return keys.length == 0 ? null : keys[keys.length - 1];
    }

    public boolean contains(ProjectionKey key) {
        // Keys are enum constants, so identity comparison is enough.
        for (ProjectionKey k : keys)
            if (k == key)
                return true;
        return false;
    }

    /** A projection that ends with an instrument holds positions. */
    public boolean isPositionProjection() {
        ProjectionKey last = getLastProjectionKey();
        // RootSymbol ends a position projection but, unlike Symbol and Currency, is not terminal.
        return last == ProjectionKey.Symbol || last == ProjectionKey.Currency || last == ProjectionKey.RootSymbol;
    }

    /** True if the name is this projection's; a null or empty name is the root's. */
    public boolean isEquals(CharSequence name) {
        // Compares content, so any CharSequence, such as a reused builder, can match.
        return name == null ? keys.length == 0 : this.name.contentEquals(name);
    }

    /** Keys that no projection may extend. */
    public static boolean isTerminalProjection(ProjectionKey key) {
        return key == ProjectionKey.Symbol || key == ProjectionKey.Currency;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash follow the keys only, because the name is derived from them.
        return o instanceof Projection && Arrays.equals(keys, ((Projection) o).keys);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(keys);
    }

    @Override
    public String toString() {
        return name;
    }
}
