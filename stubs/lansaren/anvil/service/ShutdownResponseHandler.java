// Stand-in for the maker's service framework (lansaren.anvil.service): receives shutdown responses.
package lansaren.anvil.service;

import lansaren.anvil.message.ShutdownResponse;

public interface ShutdownResponseHandler {

    void onShutdownResponse(ShutdownResponse response);
}
