// Stand-in for the maker's utility library (lansaren.util): the outcome of a non-blocking cursor step.
package lansaren.util.concurrent;

public enum NextResult {
    OK,
    UNAVAILABLE,
    END_OF_CURSOR
}
