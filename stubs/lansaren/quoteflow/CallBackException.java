// Stand-in for the maker's order book library (lansaren.quoteflow): a failure while a book changes state.
package lansaren.quoteflow;

public class CallBackException extends Exception {
}
