// Stand-in for the maker's service framework (lansaren.anvil.service): shares of a proxy's window that an offer may fill.
package lansaren.anvil.service;

public final class WindowLimit {

    private WindowLimit() {
    }

    public static int p4of8(int maxWindowLength) {
        return of8(4, maxWindowLength);
    }

    /** parts/8 of maxWindowLength, computed in long so Integer.MAX_VALUE does not overflow. */
    static int of8(int parts, int maxWindowLength) {
        return (int) ((long) maxWindowLength * parts / 8);
    }
}
