// Stand-in for the maker's service framework (lansaren.anvil.service): drops shutdown responses.
package lansaren.anvil.service;

import lansaren.anvil.message.ShutdownResponse;

public final class NoOpShutdownResponseHandler implements ShutdownResponseHandler {

    public static final NoOpShutdownResponseHandler INSTANCE = new NoOpShutdownResponseHandler();

    private NoOpShutdownResponseHandler() {
    }

    @Override
    public void onShutdownResponse(ShutdownResponse response) {
    }
}
