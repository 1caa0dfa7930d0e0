/*
 * Sends messages onto an Aeron exclusive publication and tags each message with a 64-bit reserved
 * value: version 24 in the upper half and the encoder's message type in the lower half. open
 * creates the publication, and publish then encodes each message in one of two ways, chosen by its
 * encoded size. A message that fits in one frame is encoded straight into a claimed region of the
 * log buffer. A larger message is encoded into a growable scratch buffer and offered with a
 * supplier that reads the header from a shared field. Any exception from open or publish sets a
 * skipping flag, after which every publish call is dropped, and nothing here clears it.
 */
package lansaren.ember.service.bus.aeron;

import lansaren.anvil.util.CloseHelper;
import lansaren.anvil.util.Disposable;
import lansaren.anvil.util.buffer.MutableBuffer;
import lansaren.anvil.util.buffer.UnsafeBuffer;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.anvil.util.counter.Counter;
import lansaren.ember.service.bus.MessageBusService;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

import io.aeron.Aeron;
import io.aeron.Publication;
import io.aeron.ReservedValueSupplier;
import io.aeron.logbuffer.BufferClaim;

import org.agrona.ExpandableDirectByteBuffer;
import org.agrona.MutableDirectBuffer;

public final class AeronMessageBusSender implements Disposable {

    private static final Log LOG = LogFactory.getLog(MessageBusService.class);

    private final Aeron aeron;
    private final String channel;
    private final int stream;
    /**
     * Reads the header field at call time rather than capturing a value, so the fragmented path
     * must store the header before each offer; it is only passed to the offer call in
     * offerFragmented.
     */
    private final ReservedValueSupplier supplier = (termBuffer, termOffset, frameLength) -> this.header;
    /**
     * Scratch space for the fragmented path only; it starts at 4096 bytes and checkLimit grows it
     * as larger messages arrive.
     */
    private final MutableDirectBuffer buffer = new ExpandableDirectByteBuffer(4096);
    /**
     * Reused for every tryClaim, so the single-frame path allocates nothing per message.
     */
    private final BufferClaim claim = new BufferClaim();
    /**
     * Re-pointed before each encode at either the claimed log region or the scratch buffer, always
     * from offset 0.
     */
    private final MutableBuffer wrapper = new UnsafeBuffer();
    /**
     * Incremented once per back-pressured retry, so one slow message can add many counts.
     */
    private final Counter failedOffersCounter;

    private Publication publication;
    private long header;
    /**
     * Set by activateSkippingMode and never reset, so a single failure stops all later publishing.
     */
    private boolean skippingMode;

    public AeronMessageBusSender(Aeron aeron, String channel, int stream, Counter failedOffersCounter) {
        this.aeron = aeron;
        this.channel = channel;
        this.stream = stream;
        this.failedOffersCounter = failedOffersCounter;
    }

    public void open() {
        try {
            // If this throws, publication stays null and skipping mode keeps publish from ever
            // using it.
            publication = aeron.addExclusivePublication(channel, stream);
        } catch (Throwable e) {
            activateSkippingMode(e);
        }
    }

    @Override
    public void close() {
        CloseHelper.close(publication);
    }

    public <M> void publish(M message, MonoEncoder<M> encoder) {
        // Any exception from encoding, sizing or the offer loops lands in the catch below,
        // including the null publication when open was never called.
        if (!skippingMode) {
            try {
                doPublish(message, encoder);
            } catch (Throwable e) {
                activateSkippingMode(e);
            }
        }
    }

    private <M> void doPublish(M message, MonoEncoder<M> encoder) {
        // Must equal the version the receiver checks; e.g. message type 7 gives header (24 << 32)
        // | 7 = 103079215111.
        long messageVersion = 24L;
        long messageType = encoder.getMessageType();
        // version in the upper 32 bits, message type in the lower 32 bits
        long messageHeader = (messageVersion << 32L) | messageType;
        int messageLength = encoder.size(message);
        // tryClaim cannot claim more than maxPayloadLength, so longer messages up to
        // maxMessageLength go through offer, which fragments them; anything longer throws and is
        // turned into skipping mode by publish.
        if (messageLength <= publication.maxPayloadLength())
            offerUnfragmented(messageHeader, messageLength, message, encoder);
        else if (messageLength <= publication.maxMessageLength())
            offerFragmented(messageHeader, messageLength, message, encoder);
        else
            throw new IllegalArgumentException("Message length: " + messageLength + " exceeds max: " + publication.maxMessageLength());
    }

    private <M> void offerUnfragmented(long messageHeader, int messageLength, M message, MonoEncoder<M> encoder) {
        long position;
        // Retries spin with no idle: admin actions and back pressure loop again, a missing
        // subscriber drops the message with no error, and every other negative code throws.
        while ((position = publication.tryClaim(messageLength, claim)) < 0L) {
            if (position == Publication.ADMIN_ACTION) {
                continue;
            }
            if (position == Publication.BACK_PRESSURED) {
                failedOffersCounter.incrementOrdered();
                continue;
            }
            if (position == Publication.NOT_CONNECTED) {
                return;
            }
            throwExceptionOnInvalidPosition(position);
        }
        // Wraps the raw address of the claimed region so the encoder writes directly into the log
        // buffer without a copy.
        wrapper.wrap(claim.buffer().addressOffset() + claim.offset(), claim.length());
        encoder.encode(message, wrapper, 0);
        // The reserved value must be set before commit, because commit makes the frame visible to
        // subscribers.
        claim.reservedValue(messageHeader);
        claim.commit();
    }

    private <M> void offerFragmented(long messageHeader, int messageLength, M message, MonoEncoder<M> encoder) {
        // Stored before offer because the supplier reads this field while the frames are written.
        this.header = messageHeader;
        // Grows the expandable buffer to at least messageLength; growing may reallocate, which is
        // why the address is read afresh on the next line.
        buffer.checkLimit(messageLength);
        wrapper.wrap(buffer.addressOffset(), messageLength);
        encoder.encode(message, wrapper, 0);
        long position;
        // The encoded bytes stay in the scratch buffer across retries, so only the offer repeats
        // and the message is not encoded again.
        while ((position = publication.offer(buffer, 0, messageLength, supplier)) < 0L) {
            if (position == Publication.ADMIN_ACTION) {
                continue;
            }
            if (position == Publication.BACK_PRESSURED) {
                failedOffersCounter.incrementOrdered();
                continue;
            }
            if (position == Publication.NOT_CONNECTED) {
                return;
            }
            throwExceptionOnInvalidPosition(position);
        }
    }

    private void activateSkippingMode(Throwable e) {
        skippingMode = true;
        LOG.error("Message Bus: Activating skipping mode due to: %s").with(e);
    }

    /**
     * Handles the codes the loops do not retry or drop, and throws in every case, so the caller's
     * catch switches the sender to skipping mode.
     */
    private static void throwExceptionOnInvalidPosition(long position) {
        if (position == Publication.CLOSED)
            throw new IllegalStateException("Publication was closed.");
        if (position == Publication.MAX_POSITION_EXCEEDED)
            throw new IllegalStateException("Publication reached max position.");
        throw new IllegalStateException("Publication returned invalid position: " + position);
    }

}
