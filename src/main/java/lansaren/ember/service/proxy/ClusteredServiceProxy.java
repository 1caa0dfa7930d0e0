/*
 * Exposes a Cluster as a ServiceProxy. Lifecycle calls and raw buffer offers go straight to the
 * cluster, and term and maxWindowLength report the journal's creation time and maximum window
 * length. Encoder-based offers follow a claim, encode, commit sequence: a slot of the requested
 * length is claimed from the cluster, the message is encoded directly into the claimed buffer at
 * its message offset, and the claim is then committed, with no intermediate copy.
 */
package lansaren.ember.service.proxy;

import lansaren.anvil.service.proxy.ServiceProxy;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.codec.Encoder;
import lansaren.cluster.Cluster;
import lansaren.cluster.ClusteredClaim;

import java.util.concurrent.TimeUnit;

/**
 * Supports clustering for {@link Service}.
 */
public class ClusteredServiceProxy implements ServiceProxy {

    /**
     * Each thread gets its own claim, so concurrent offers from different threads never share
     * claim state, and one thread reuses the same claim on every call.
     */
    protected static final ThreadLocal<ClusteredClaim> LOCAL_CLAIM = ThreadLocal.withInitial(ClusteredClaim::new);

    protected final Cluster cluster;

    public ClusteredServiceProxy(Cluster cluster) {
        this.cluster = cluster;
    }

    @Override
    public void open() {
        cluster.open();
    }

    @Override
    public void close() {
        cluster.close();
    }

    @Override
    public void close(long timeout, TimeUnit unit) {
        cluster.close(timeout, unit);
    }

    @Override
    public boolean awaitClose(long timeout, TimeUnit unit) {
        return cluster.awaitClose(timeout, unit);
    }

    @Override
    public void signalToClose() {
        cluster.signalToClose();
    }

    // Impl.

    @Override
    public long term() {
        return cluster.getJournalCreationTime();
    }

    @Override
    public int maxWindowLength() {
        return cluster.getJournalMaxWindowLength();
    }

    @Override
    public <M> boolean offer(int messageType, int messageLength, M message, Encoder<M> encoder) {
        ClusteredClaim claim = LOCAL_CLAIM.get();
        // If the cluster refuses the claim, false is returned and the encoder is never called, so
        // nothing is written or committed.
        if (!cluster.claim(messageType, messageLength, claim))
            return false;

        encoder.encode(message, claim.buffer(), claim.messageOffset());
        claim.commit();
        return true;
    }

    @Override
    public <M> boolean offer(int messageType, int messageLength, M message, Encoder<M> encoder, int windowLimit) {
        ClusteredClaim claim = LOCAL_CLAIM.get();
        // The same claim sequence, except that the cluster also receives the caller's windowLimit
        // when deciding whether to grant the slot.
        if (!cluster.claim(messageType, messageLength, claim, windowLimit))
            return false;

        encoder.encode(message, claim.buffer(), claim.messageOffset());
        claim.commit();
        return true;
    }

    @Override
    public boolean offer(int messageType, Buffer buffer, int offset, int length) {
        return cluster.offer(messageType, buffer, offset, length);
    }

    @Override
    public boolean offer(int messageType, Buffer buffer, int offset, int length, int windowLimit) {
        return cluster.offer(messageType, buffer, offset, length, windowLimit);
    }
}
