// Stand-in for the maker's FIX engine (lansaren.efix): the authentication service's reader of a gateway's authentication requests.
package lansaren.efix.gateway.authentication;

import lansaren.anvil.util.concurrent.buffer.ControlAction;
import lansaren.anvil.util.concurrent.buffer.ControlledMessageHandler;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;
import lansaren.efix.gateway.message.authentication.AuthenticationRequest;

public class AuthenticationReceiver {
    private final RingBuffer queue;
    private final AuthenticationRequest request = new AuthenticationRequest();
    private final ControlledMessageHandler onMessage;

    public AuthenticationReceiver(RingBuffer queue, Handler handler) {
        this.queue = queue;
        this.onMessage = (type, buffer, offset, length) -> {
            handler.onAuthenticationRequest(request.wrap(buffer, offset));
            return ControlAction.CONTINUE;
        };
    }

    /** Hands up to limit requests to the handler; returns how many. */
    public int receive(int limit) {
        return queue.controlledRead(onMessage, limit);
    }

    public interface Handler {
        void onAuthenticationRequest(AuthenticationRequest request);
    }
}
