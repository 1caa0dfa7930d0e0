// Stand-in for the maker's utility library (lansaren.anvil.util): a Disposable that can be told to start closing first.
package lansaren.anvil.util;

public interface AsyncDisposable extends Disposable {

    void signalToClose();
}
