/*
 * Reads messages from an Aeron subscription inside a worker loop and reassembles fragmented
 * messages into one contiguous direct buffer. For each message it checks the version in the upper
 * half of the reserved value, and if the version matches it passes the payload and the message
 * type to the service proxy. When the proxy refuses a message, the poll aborts, so the same
 * message is delivered again on the next doWork. A shutdown request marks the worker and
 * deactivates it. On close it releases the subscription and, only if that shutdown request came
 * first, sends a ShutdownResponse carrying the bus service id.
 */
package lansaren.ember.service.bus.aeron;

import lansaren.anvil.message.MutableShutdownResponse;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.service.ShutdownRequestHandler;
import lansaren.anvil.service.ShutdownResponseHandler;
import lansaren.anvil.service.WindowLimit;
import lansaren.anvil.service.proxy.ServiceProxy;
import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.buffer.UnsafeBuffer;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.clock.SystemEpochClock;
import lansaren.anvil.util.concurrent.AbstractWorker;
import lansaren.ember.service.bus.MessageBusService;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

import io.aeron.Aeron;
import io.aeron.ControlledFragmentAssembler;
import io.aeron.Subscription;
import io.aeron.logbuffer.ControlledFragmentHandler;
import io.aeron.logbuffer.Header;

import java.util.concurrent.TimeUnit;

import org.agrona.DirectBuffer;

final class AeronMessageReceiver extends AbstractWorker implements ShutdownRequestHandler {

    private static final Log LOG = LogFactory.getLog(MessageBusService.class);

    private static final long WARNING_PERIOD = TimeUnit.SECONDS.toMillis(15);
    /**
     * No per-poll cap, so one poll drains everything available unless a refused message aborts it.
     */
    private static final int FRAGMENT_LIMIT = Integer.MAX_VALUE;

    private final EpochClock clock = SystemEpochClock.INSTANCE;
    /**
     * The true flag makes the reassembly buffer a direct buffer with an initial 8096 bytes, which
     * onFragment relies on when it reads addressOffset.
     */
    private final ControlledFragmentHandler handler = new ControlledFragmentAssembler(this::onFragment, 8096, true);
    private final MutableBuffer wrapper = new UnsafeBuffer(0L, 0);
    private final Aeron aeron;
    private final String channel;
    private final int stream;
    private final ServiceProxy proxy;
    private final ShutdownResponseHandler shutdownResponseHandler;
    /**
     * Passed as the limit on every proxy.offer; reaching it makes the offer fail, which leads to
     * an abort.
     */
    private final int queueLimit;

    private Subscription subscription;
    /**
     * Starts at Long.MIN_VALUE so the first version mismatch is always logged.
     */
    private long nextWarningTime = Long.MIN_VALUE;
    private boolean shutdownRequest;

    public AeronMessageReceiver(Aeron aeron, String channel, int stream, ServiceProxy proxy, ShutdownResponseHandler shutdownResponseHandler) {
        this.aeron = aeron;
        this.channel = channel;
        this.stream = stream;
        this.proxy = proxy;
        this.shutdownResponseHandler = shutdownResponseHandler;
        this.queueLimit = WindowLimit.p4of8(proxy.maxWindowLength());
    }

    @Override
    public void onOpen() {
        subscription = aeron.addSubscription(channel, stream);
    }

    @Override
    public void onClose() {
        subscription.close();
        // The reply is sent only when the close follows onShutdownRequest, not for other closes.
        if (shutdownRequest) {
            MutableShutdownResponse response = new MutableShutdownResponse();
            response.setServiceId(MessageBusService.ID);
            shutdownResponseHandler.onShutdownResponse(response);
        }
    }

    @Override
    public int doWork() {
        // Returns the fragment count from controlledPoll, which the runner can use to decide
        // whether to idle.
        return subscription.controlledPoll(handler, FRAGMENT_LIMIT);
    }

    @Override
    public void onShutdownRequest(ShutdownRequest request) {
        shutdownRequest = true;
        // The flag is set first so that it is already in place whenever onClose runs.
        deactivate();
    }

    private ControlledFragmentHandler.Action onFragment(final DirectBuffer buffer, final int offset, final int length, final Header header) {
        // The sender writes the same reserved value for every frame of a message, so the
        // reassembled message still carries its header.
        long messageHeader = header.reservedValue();
        // e.g. 103079215111 >>> 32 gives version 24, and the (int) cast keeps the low half, giving
        // type 7.
        int messageVersion = (int) (messageHeader >>> 32);
        int messageType = (int) messageHeader;
        if (messageVersion != 24) {
            warnVersionMismatching(messageVersion);
            // A mismatched message is consumed and dropped rather than retried.
            return ControlledFragmentHandler.Action.CONTINUE;
        }
        wrapper.wrap(buffer.addressOffset() + offset, length);
        boolean success = proxy.offer(messageType, wrapper, 0, length, queueLimit);
        // ABORT leaves the message unconsumed, so a full proxy pushes back on the bus instead of
        // losing data.
        return success ? ControlledFragmentHandler.Action.CONTINUE : ControlledFragmentHandler.Action.ABORT;
    }

    private void warnVersionMismatching(int messageVersion) {
        long now = clock.time();
        // With a 15000 ms period, a steady stream of mismatched messages logs at most one warning
        // every 15 seconds.
        if (now >= nextWarningTime) {
            // Publish single warning log message per certain period
            nextWarningTime = now + WARNING_PERIOD;
            LOG.warn("Message Bus: Skipping inbound message with version: %s, expected: %s").with(messageVersion).with(24);
        }
    }

}
