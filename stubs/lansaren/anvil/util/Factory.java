// Stand-in for the maker's utility library (lansaren.anvil.util): creates objects.
package lansaren.anvil.util;

@FunctionalInterface
public interface Factory<T> {

    T create();
}
