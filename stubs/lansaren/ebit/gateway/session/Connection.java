// Stand-in for the maker's binary TCP gateway (lansaren.ebit): one TCP connection and its frames.
package lansaren.ebit.gateway.session;

import lansaren.anvil.util.buffer.UnsafeBuffer;
import org.agrona.CloseHelper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

/**
 * A frame is an int body length, an int type and the body; the header ints are little-endian. The first frame must be
 * a LOGON (body: application id, application version, application flags), answered by an empty LOGON_ACK.
 */
final class Connection {

    static final ByteOrder ORDER = ByteOrder.LITTLE_ENDIAN;
    static final int HEADER_LENGTH = 8;
    static final int LOGON = -1;
    static final int LOGON_ACK = -2;
    static final int LOGON_LENGTH = 12;

    final long id;
    final int remoteIp;
    final UnsafeBuffer sendBuffer = new UnsafeBuffer();
    private final UnsafeBuffer receiveBuffer = new UnsafeBuffer();
    private final SessionEngine engine;
    private final SocketChannel channel;
    private final ByteBuffer in;
    private final ByteBuffer out;
    Session session;
    private boolean closed;

    Connection(final SessionEngine engine, final long id, final SocketChannel channel) {
        final byte[] address = channel.socket().getInetAddress().getAddress();
        this.engine = engine;
        this.id = id;
        this.channel = channel;
        this.remoteIp = address.length == 4 ? ByteBuffer.wrap(address).getInt() : 0;
        this.in = ByteBuffer.allocateDirect(engine.context.receiverBufferSize);
        this.out = ByteBuffer.allocateDirect(engine.context.senderBufferSize);
        receiveBuffer.wrap(in);
        sendBuffer.wrap(out);
    }

    /** Reads what has arrived and hands each whole frame to the engine. */
    int receive() {
        int read;
        try {
            read = channel.read(in);
        } catch (final IOException e) {
            read = -1;
        }
        if (read <= 0) {
            if (read < 0) {
                close();
            }
            return 0;
        }
        final int limit = in.position();
        int offset = 0;
        while (!closed && limit - offset >= HEADER_LENGTH) {
            final int length = receiveBuffer.getInt(offset, ORDER);
            if (length < 0 || length > in.capacity() - HEADER_LENGTH) {
                close();
            } else if (limit - offset >= HEADER_LENGTH + length) {
                engine.onFrame(this, receiveBuffer.getInt(offset + 4, ORDER), receiveBuffer, offset + HEADER_LENGTH, length);
                offset += HEADER_LENGTH + length;
            } else {
                break;
            }
        }
        if (!closed) {
            in.limit(limit).position(offset);
            in.compact();
        }
        return read;
    }

    /** Writes a frame header into the send buffer and returns the offset of its body, or -1 when the frame does not fit. */
    int claim(final int type, final int length) {
        if (out.remaining() < HEADER_LENGTH + length) {
            flush();
        }
        if (closed || out.remaining() < HEADER_LENGTH + length) {
            return -1;
        }
        final int offset = out.position();
        sendBuffer.putInt(offset, length, ORDER);
        sendBuffer.putInt(offset + 4, type, ORDER);
        out.position(offset + HEADER_LENGTH + length);
        return offset + HEADER_LENGTH;
    }

    int flush() {
        if (closed || out.position() == 0) {
            return 0;
        }
        out.flip();
        try {
            final int written = channel.write(out);
            out.compact();
            return written;
        } catch (final IOException e) {
            close();
            return 0;
        }
    }

    boolean isDrained() {
        return out.position() == 0;
    }

    boolean isClosed() {
        return closed;
    }

    void close() {
        if (!closed) {
            closed = true;
            engine.sessions.remove(session);
            CloseHelper.quietClose(channel);
            Session.LOG.info("%s. Connection %s closed").with(engine.context.name).with(id);
        }
    }
}
