// Stand-in for the maker's service framework (lansaren.anvil.service): a service that closes on its own thread.
package lansaren.anvil.service;

import lansaren.anvil.util.AsyncDisposable;

import java.util.concurrent.TimeUnit;

public interface AsyncService extends Service, AsyncDisposable {

    void close(long timeout, TimeUnit unit);

    boolean isAlive();

    boolean awaitClose(long timeout, TimeUnit unit);
}
