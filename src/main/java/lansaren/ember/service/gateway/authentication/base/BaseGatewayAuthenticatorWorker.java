/*
 * Polls each gateway's request queue and answers authentication requests on the matching response
 * queue; in this base form it rejects every request. The constructor builds one receiver per
 * handle, with this worker as its callback, and one sender keyed by gateway id. doWork moves the
 * starting receiver on each call, so the same queue is not always drained first.
 */
package lansaren.ember.service.gateway.authentication.base;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.concurrent.AbstractWorker;
import lansaren.efix.gateway.authentication.AuthenticationReceiver;
import lansaren.efix.gateway.authentication.AuthenticationSender;
import lansaren.efix.gateway.message.authentication.AuthenticationRequest;

import java.util.List;

import org.agrona.collections.Long2ObjectHashMap;

public class BaseGatewayAuthenticatorWorker extends AbstractWorker implements AuthenticationReceiver.Handler {

    protected final Long2ObjectHashMap<AuthenticationSender> senders;
    protected final AuthenticationReceiver[] receivers;

    protected int roundRobinIndex = 0;

    public BaseGatewayAuthenticatorWorker(List<GatewayHandle> handles) {
        Long2ObjectHashMap<AuthenticationSender> senders = new Long2ObjectHashMap<>();
        AuthenticationReceiver[] receivers = new AuthenticationReceiver[handles.size()];

        for (int i = 0; i < receivers.length; i++) {
            GatewayHandle handle = handles.get(i);

            AuthenticationReceiver receiver = new AuthenticationReceiver(handle.fromAuthenticationQueue, this);
            AuthenticationSender sender = new AuthenticationSender(handle.toAuthenticationQueue);

            receivers[i] = receiver;
            senders.put(handle.gatewayId, sender);
        }

        this.senders = senders;
        this.receivers = receivers;
    }

    @Override
    public int doWork() {
        return pollAuthenticationQueues();
    }

    /**
     * Every request fails with the text No reason; the response echoes the request's correlation,
     * gateway and session ids back through that gateway's sender.
     */
    @Override
    public void onAuthenticationRequest(AuthenticationRequest request) {
        sendAuthenticationFailed(request.getCorrelationId(), request.getGatewayId(), request.getSessionId(), "No reason");
    }

    protected int pollAuthenticationQueues() {
        int workDone = 0;
        // The start index runs from 0 up to receivers.length inclusive; with 3 receivers it goes
        // 1, 2, 3, 0, so start 1 polls receivers 1, 2, 0 while starts 3 and 0 both poll 0, 1, 2.
        if (++roundRobinIndex > receivers.length) {
            roundRobinIndex = 0;
        }

        for (int i = roundRobinIndex; i < receivers.length; i++) {
            // The result is the sum of what every receive call returns, each call passing 10.
            workDone += receivers[i].receive(10);
        }

        for (int i = 0; i < roundRobinIndex; i++) {
            workDone += receivers[i].receive(10);
        }

        return workDone;
    }

    protected boolean sendAuthenticationComplete(long correlationId, @Alphanumeric long gatewayId, @Alphanumeric long sessionId) {
        // The sender is looked up by gateway id; the map holds one entry per id, so when two
        // handles share an id only the later handle's sender is kept.
        AuthenticationSender sender = senders.get(gatewayId);
        return sender.sendAuthenticationResponse(correlationId, gatewayId, sessionId, true, null);
    }

    protected boolean sendAuthenticationFailed(long correlationId, @Alphanumeric long gatewayId, @Alphanumeric long sessionId, CharSequence error) {
        AuthenticationSender sender = senders.get(gatewayId);
        return sender.sendAuthenticationResponse(correlationId, gatewayId, sessionId, false, error);
    }
}
