// Stand-in for the maker's clustering runtime (lansaren.cluster): a single node that journals every message to a file and replays it on start.
package lansaren.cluster;

import lansaren.anvil.util.LoggingExceptionHandler;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.buffer.UnsafeBuffer;
import lansaren.anvil.util.concurrent.Worker;
import lansaren.anvil.util.concurrent.WorkerRunner;
import lansaren.cluster.service.ClusteredService;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import org.agrona.BitUtil;
import org.agrona.MutableDirectBuffer;
import org.agrona.concurrent.BackoffIdleStrategy;
import org.agrona.concurrent.ringbuffer.ManyToOneRingBuffer;
import org.agrona.concurrent.ringbuffer.RingBufferDescriptor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.TimeUnit;

/**
 * Journal file: the creation time (long), then one frame per message: type (int), length (int), payload.
 * Offers from any thread go to a many-to-one ring buffer; the duty-cycle thread (a WorkerRunner) writes each
 * message to the journal before the service gets it.
 */
public class Cluster {

    private static final Log LOG = LogFactory.getLog(Cluster.class);
    private static final int FILE_HEADER = 8;
    private static final int FRAME_HEADER = 8;
    private static final int POLL_LIMIT = 64;

    private final Path journalFile;
    private final ClusteredService service;
    private final UnsafeBuffer queueBuffer;
    private final ManyToOneRingBuffer queue;
    private final ByteBuffer frame;
    private final UnsafeBuffer frameBuffer;
    private final WorkerRunner runner = new WorkerRunner(runnable -> new Thread(runnable, "cluster"), new DutyCycle(), new BackoffIdleStrategy()::idle);

    private FileChannel journal;
    private long journalCreationTime = Long.MIN_VALUE;

    /** queueCapacity in bytes, a power of two; the journal is journal.bin in workFolder. */
    public Cluster(Path workFolder, int queueCapacity, ClusteredService service) {
        this.journalFile = workFolder.resolve("journal.bin");
        this.service = service;
        this.queueBuffer = UnsafeBuffer.allocateDirectAligned(queueCapacity + RingBufferDescriptor.TRAILER_LENGTH, BitUtil.CACHE_LINE_LENGTH);
        this.queue = new ManyToOneRingBuffer(queueBuffer);
        this.frame = ByteBuffer.allocateDirect(FRAME_HEADER + queue.maxMsgLength());
        this.frameBuffer = new UnsafeBuffer();
        this.frameBuffer.wrap(frame);
    }

    /** Opens the journal and starts the duty-cycle thread: open, replay, MASTER, then new messages. */
    public synchronized void open() {
        if (journal != null)
            return;
        try {
            Files.createDirectories(journalFile.getParent());
            journal = FileChannel.open(journalFile, StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE);
            ByteBuffer header = ByteBuffer.allocate(FILE_HEADER);
            if (journal.size() < FILE_HEADER) {
                header.putLong(0, System.currentTimeMillis());
                journal.write(header, 0);
                header.clear();
            }
            journal.read(header, 0);
            journalCreationTime = header.getLong(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        runner.open();
    }

    public long getJournalCreationTime() {
        return journalCreationTime;
    }

    public int getJournalMaxWindowLength() {
        return queue.capacity();
    }

    public boolean claim(int messageType, int messageLength, ClusteredClaim claim) {
        int offset = queue.tryClaim(messageType, messageLength);
        if (offset < 0)
            return false;
        claim.set(queue, queueBuffer, offset);
        return true;
    }

    /** Refused also when the bytes waiting in the queue would pass windowLimit. */
    public boolean claim(int messageType, int messageLength, ClusteredClaim claim, int windowLimit) {
        return queue.size() + messageLength <= windowLimit && claim(messageType, messageLength, claim);
    }

    public boolean offer(int messageType, Buffer buffer, int offset, int length) {
        return queue.write(messageType, buffer, offset, length);
    }

    public boolean offer(int messageType, Buffer buffer, int offset, int length, int windowLimit) {
        return queue.size() + length <= windowLimit && queue.write(messageType, buffer, offset, length);
    }

    /** The service is told once; the node closes when the service is ready. */
    public void signalToClose() {
        runner.signalToClose();
    }

    public boolean awaitClose(long timeout, TimeUnit unit) {
        return runner.awaitClose(timeout, unit);
    }

    public void close() {
        runner.close();
    }

    /** Waits for an orderly close, then stops the duty cycle after its current cycle. */
    public void close(long timeout, TimeUnit unit) {
        runner.close(timeout, unit);
    }

    /** Open, replay, MASTER, then each cycle: doFirst, new messages, doLast. */
    private final class DutyCycle implements Worker {

        private volatile boolean closeSignal;
        private boolean closing;

        @Override
        public void onOpen() {
            service.open();
            try {
                replay();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            service.onRoleChange(ClusterRole.MASTER);
        }

        @Override
        public int doWork() {
            int work = service.doFirst();
            work += queue.read(Cluster.this::append, POLL_LIMIT);
            return work + service.doLast(work);
        }

        @Override
        public boolean active() {
            if (closeSignal && !closing) {
                closing = true;
                service.signalToClose();
            }
            return !(closing || service.wantsToClose()) || !service.readyToClose();
        }

        @Override
        public void deactivate() {
            closeSignal = true;
        }

        @Override
        public void onClose() {
            service.close();
            try {
                journal.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            LOG.info("Closed journal %s").with(journalFile);
        }
    }

    private void replay() throws IOException {
        service.onReplayBegin();
        long size = journal.size();
        int position = FILE_HEADER;
        int count = 0;
        if (size > FILE_HEADER) {
            UnsafeBuffer buffer = new UnsafeBuffer();
            buffer.wrap(journal.map(FileChannel.MapMode.READ_ONLY, 0, size));
            while (position + FRAME_HEADER <= size && position + FRAME_HEADER + buffer.getInt(position + 4) <= size) {
                int length = buffer.getInt(position + 4);
                deliver(buffer.getInt(position), buffer, position + FRAME_HEADER, length);
                position += FRAME_HEADER + length;
                count++;
            }
            journal.truncate(position); // a frame cut short by a crash is dropped
        }
        journal.position(position);
        LOG.info("Replayed %s messages from journal %s").with(count).with(journalFile);
        service.onReplayEnd();
    }

    private void append(int messageType, MutableDirectBuffer ignored, int offset, int length) {
        frameBuffer.putInt(0, messageType);
        frameBuffer.putInt(4, length);
        frameBuffer.putBytes(FRAME_HEADER, queueBuffer, offset, length);
        frame.clear().limit(FRAME_HEADER + length);
        try {
            while (frame.hasRemaining())
                journal.write(frame);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        deliver(messageType, queueBuffer, offset, length);
    }

    private void deliver(int messageType, Buffer buffer, int offset, int length) {
        try {
            service.onMessage(messageType, buffer, offset, length);
        } catch (Throwable e) {
            LoggingExceptionHandler.DEFAULT.onError(e);
        }
    }
}
