// Stand-in for the maker's service framework (lansaren.anvil.service): receives shutdown requests.
package lansaren.anvil.service;

import lansaren.anvil.message.ShutdownRequest;

public interface ShutdownRequestHandler {

    void onShutdownRequest(ShutdownRequest request);
}
