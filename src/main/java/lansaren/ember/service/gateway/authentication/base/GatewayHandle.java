/*
 * Captures a gateway's id and its two authentication ring buffers when the gateway is added, so
 * the authenticator worker reads requests and writes responses without keeping the gateway
 * context.
 */
package lansaren.ember.service.gateway.authentication.base;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;
import lansaren.efix.gateway.GatewayContext;

import java.util.Objects;

public class GatewayHandle {

    @Alphanumeric
    protected final long gatewayId;
    protected final RingBuffer fromAuthenticationQueue;
    protected final RingBuffer toAuthenticationQueue;

    public GatewayHandle(GatewayContext context) {
        this.gatewayId = context.getGatewayId();
        // Queue directions are seen from the authenticator's side, so they are swapped relative to the gateway's
        this.fromAuthenticationQueue = Objects.requireNonNull(context.getToAuthenticationQueue());
        this.toAuthenticationQueue = Objects.requireNonNull(context.getFromAuthenticationQueue());
    }

    @Alphanumeric
    public long getGatewayId() {
        return gatewayId;
    }

    public RingBuffer getFromAuthenticationQueue() {
        return fromAuthenticationQueue;
    }

    public RingBuffer getToAuthenticationQueue() {
        return toAuthenticationQueue;
    }
}
