// Stand-in for the maker's FIX engine (lansaren.efix): which side opens the connection of an endpoint session.
package lansaren.efix;

public enum SessionType {
    ACCEPTOR, INITIATOR
}
