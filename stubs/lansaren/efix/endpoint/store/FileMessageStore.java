// Stand-in for the maker's FIX engine (lansaren.efix): a message store in two memory-mapped files, an index by sequence number and the data.
package lansaren.efix.endpoint.store;

import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.buffer.MutableBuffer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * Index entry n (8 bytes at n * 8) holds the data offset and the length of message n; entry 0 holds the end of the data.
 * Both files start at the given sizes and double when full.
 */
public class FileMessageStore implements MessageStore {
    private final FileChannel indexChannel;
    private final FileChannel dataChannel;
    private MappedByteBuffer index;
    private MappedByteBuffer data;

    public FileMessageStore(Path indexFile, Path dataFile, int indexSize, int dataSize) {
        try {
            indexChannel = open(indexFile);
            dataChannel = open(dataFile);
            index = map(indexChannel, Math.max(indexSize, indexChannel.size()));
            data = map(dataChannel, Math.max(dataSize, dataChannel.size()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void put(int seqNum, Buffer buffer, int offset, int length) {
        int end = index.getInt(0);
        try {
            if ((seqNum + 1L) * 8 > index.capacity())
                index = map(indexChannel, Math.max(2L * index.capacity(), (seqNum + 1L) * 8));
            if ((long) end + length > data.capacity())
                data = map(dataChannel, Math.max(2L * data.capacity(), (long) end + length));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        buffer.getBytes(offset, data, end, length);
        index.putInt(seqNum * 8, end);
        index.putInt(seqNum * 8 + 4, length);
        index.putInt(0, end + length);
    }

    @Override
    public int get(int seqNum, MutableBuffer buffer) {
        if (seqNum <= 0 || (seqNum + 1L) * 8 > index.capacity())
            return -1;
        int length = index.getInt(seqNum * 8 + 4);
        if (length == 0)
            return -1;
        buffer.putBytes(0, data, index.getInt(seqNum * 8), length);
        return length;
    }

    @Override
    public void clear() {
        for (int i = 0; i < index.capacity(); i += 4)
            index.putInt(i, 0);
    }

    @Override
    public void close() {
        try {
            indexChannel.close();
            dataChannel.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static FileChannel open(Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        return FileChannel.open(file, StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE);
    }

    private static MappedByteBuffer map(FileChannel channel, long size) throws IOException {
        return channel.map(FileChannel.MapMode.READ_WRITE, 0, size);
    }
}
