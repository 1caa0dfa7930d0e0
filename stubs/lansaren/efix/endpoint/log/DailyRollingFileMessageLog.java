// Stand-in for the maker's FIX engine (lansaren.efix): a message log file, one line per message, rolled daily and by size.
package lansaren.efix.endpoint.log;

import lansaren.anvil.util.buffer.Buffer;
import lansaren.efix.endpoint.log.filter.Filter;
import lansaren.efix.endpoint.log.layout.TimeLayout;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Writes "time IN|OUT message" lines to the file; a file of an earlier day or over the size limit is renamed to
 * file.yyyy-MM-dd.n and at most maxFiles renamed files are kept.
 */
public class DailyRollingFileMessageLog implements MessageLog {
    private static final long DAY = 86_400_000L;

    private final int bufferSize;
    private final Path file;
    private final Filter filter;
    private final TimeLayout layout;
    private final int maxFiles;
    private final long maxFileSize;

    private OutputStream out;
    private long day;
    private long size;
    private byte[] bytes = new byte[256];

    public DailyRollingFileMessageLog(int bufferSize, Path file, Filter filter, TimeLayout layout, int maxFiles, long maxFileSize) {
        this.bufferSize = bufferSize;
        this.file = file.toAbsolutePath();
        this.filter = filter;
        this.layout = layout;
        this.maxFiles = maxFiles;
        this.maxFileSize = maxFileSize;
    }

    @Override
    public void log(boolean inbound, long time, Buffer buffer, int offset, int length) {
        if (!filter.accept(buffer, offset, length))
            return;
        try {
            long today = Math.floorDiv(time, DAY);
            if (out != null && (today != day || size >= maxFileSize)) {
                close();
                roll(day);
            }
            if (out == null)
                open(today);
            byte[] prefix = (layout.format(time) + (inbound ? " IN  " : " OUT ")).getBytes(StandardCharsets.US_ASCII);
            if (bytes.length < length)
                bytes = new byte[length];
            buffer.getBytes(offset, bytes, 0, length);
            out.write(prefix);
            out.write(bytes, 0, length);
            out.write('\n');
            size += prefix.length + length + 1;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void flush() {
        try {
            if (out != null)
                out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
        try {
            if (out != null)
                out.close();
            out = null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void open(long today) throws IOException {
        Files.createDirectories(file.getParent());
        if (Files.exists(file)) {
            long fileDay = Math.floorDiv(Files.getLastModifiedTime(file).toMillis(), DAY);
            if (fileDay != today || Files.size(file) >= maxFileSize)
                roll(fileDay);
        }
        out = new BufferedOutputStream(Files.newOutputStream(file, StandardOpenOption.CREATE, StandardOpenOption.APPEND), bufferSize);
        size = Files.size(file);
        day = today;
    }

    private void roll(long fileDay) throws IOException {
        String prefix = file.getFileName() + ".";
        Path target;
        for (int n = 0; Files.exists(target = file.resolveSibling(prefix + LocalDate.ofEpochDay(fileDay) + "." + n)); n++)
            ;
        Files.move(file, target);
        List<Path> rolled;
        try (Stream<Path> files = Files.list(file.getParent())) {
            rolled = files.filter(p -> p.getFileName().toString().startsWith(prefix))
                .sorted(Comparator.comparing(p -> p.toFile().lastModified())).collect(Collectors.toList());
        }
        for (int i = 0; i < rolled.size() - maxFiles; i++)
            Files.delete(rolled.get(i));
    }
}
