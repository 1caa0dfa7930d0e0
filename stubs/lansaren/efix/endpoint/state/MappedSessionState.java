// Stand-in for the maker's FIX engine (lansaren.efix): session sequence numbers kept in a memory-mapped file, so they survive restarts.
package lansaren.efix.endpoint.state;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/** The file holds the next sender and the next target sequence number, 4 bytes each. */
public class MappedSessionState extends SessionState {
    private final MappedByteBuffer buffer;

    public MappedSessionState(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (FileChannel channel = FileChannel.open(file, StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE)) {
                buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, 8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (buffer.getInt(0) == 0) {
            nextSenderSeqNum(1);
            nextTargetSeqNum(1);
        }
    }

    @Override
    public int nextSenderSeqNum() {
        return buffer.getInt(0);
    }

    @Override
    public int nextTargetSeqNum() {
        return buffer.getInt(4);
    }

    @Override
    public void nextSenderSeqNum(int value) {
        buffer.putInt(0, value);
    }

    @Override
    public void nextTargetSeqNum(int value) {
        buffer.putInt(4, value);
    }
}
