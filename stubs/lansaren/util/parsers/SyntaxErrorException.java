// Stand-in for the maker's utility library (lansaren.util): a query text that does not parse.
package lansaren.util.parsers;

public class SyntaxErrorException extends RuntimeException {
    public SyntaxErrorException(String message) {
        super(message);
    }
}
