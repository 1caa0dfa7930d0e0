/*
 * Starts the engine for each test with both message buses and a standalone gateway, then drives it
 * from three sides. Orders A1 and A2 go out on an Aeron IPC publication, and their fills are read
 * back through AeronMessageBusSubscription. Order F1 goes through a FIX client of the standalone
 * gateway. Order E1 and a service list request go over two TCP sockets on the ebit bus, which
 * frames every message as little-endian length, type and body. Each stage waits on the one before
 * it. stop closes everything the test opened, whether it passed or not.
 */
package lansaren.ember.service.bus;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.util.CachedFactory;
import lansaren.anvil.util.buffer.UnsafeBuffer;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.anvil.util.codec.MonoEncoder;
import lansaren.ember.bus.client.aeron.AeronMessageBusSubscription;
import lansaren.ember.bus.client.api.NoOpSubscriber;
import lansaren.ember.bus.client.ebit.EbitMessageBusProtocol;
import lansaren.ember.message.service.MutableServiceListRequest;
import lansaren.ember.message.service.ServiceInfo;
import lansaren.ember.message.service.ServiceListRequestEncoder;
import lansaren.ember.message.service.ServiceListResponseDecoder;
import lansaren.ember.message.trade.CustomAttributeDecoder;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.OrderNewRequestEncoder;
import lansaren.ember.message.trade.OrderStatus;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.message.trade.OrderTradeReportEventDecoder;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.Side;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.ember.service.EmberServiceProxy;
import lansaren.ember.service.FixClient;
import lansaren.ember.service.ProgramFixture;
import lansaren.ember.service.engine.EmberEngineBuilder;
import lansaren.util.collections.generated.ObjectArrayList;
import io.aeron.Aeron;
import io.aeron.Publication;
import io.aeron.Subscription;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Writer;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import static lansaren.ember.service.FixClient.assertReport;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program with both buses on: orders from an Aeron and an ebit client and from a FIX client of the standalone gateway
 * (SACLIENT1 on 17203, fed by the Aeron bus) are filled, their events and a service list come back.
 */
class MessageBusJoinTest {

    /**
     * The encoded SIM id is the destination of every order here and must appear in the service
     * list.
     */
    private static final long SIM = AlphanumericCodec.encode("SIM");
    private static final int EBIT_PORT = 17201;

    @TempDir
    Path work;

    private EmberServiceProxy ember;
    private Aeron aeron;
    private FixClient fix;
    private final List<Socket> sockets = new ArrayList<>();

    /**
     * Each resource is null-checked, because a test can fail before creating it.
     */
    @AfterEach
    void stop() throws IOException {
        for (Socket socket : sockets)
            socket.close();
        if (fix != null)
            fix.close();
        if (aeron != null)
            aeron.close();
        if (ember != null)
            ember.close();
    }

    @Test
    void requestsInEventsOut() throws Exception {
        Properties settings = ProgramFixture.settings(work.resolve("engine"));
        settings.setProperty("bus.aeron.enabled", "true");
        settings.setProperty("bus.ebit.enabled", "true");
        // The engine publishes on stream 17201 and subscribes on 17202; the test mirrors this by
        // subscribing to 17201 and publishing on 17202.
        settings.setProperty("bus.aeron.publicationChannel", "aeron:ipc");
        settings.setProperty("bus.aeron.publicationStream", "17201");
        settings.setProperty("bus.aeron.subscriptionChannel", "aeron:ipc");
        settings.setProperty("bus.aeron.subscriptionStream", "17202");
        settings.setProperty("bus.ebit.port", String.valueOf(EBIT_PORT));
        settings.setProperty("bus.standaloneGateway.name", "SAGW");
        settings.setProperty("bus.standaloneGateway.basePort", "17203");
        // The settings are written to a file and loaded back through loadSettings, so the engine
        // is built from a file as the program would be.
        Path settingsFile = work.resolve("ember.properties");
        try (Writer out = Files.newBufferedWriter(settingsFile)) {
            settings.store(out, null);
        }
        ember = new EmberEngineBuilder(EmberEngineBuilder.loadSettings(settingsFile.toString())).build();
        ember.open();

        // Connects to the Aeron directory under the engine's work folder.
        aeron = Aeron.connect(new Aeron.Context().aeronDirectoryName(work.resolve("engine/aeron").toAbsolutePath().toString()));
        Subscription events = aeron.addSubscription("aeron:ipc", 17201);
        Publication requests = aeron.addPublication("aeron:ipc", 17202);
        // Offering before both sides are connected would only return a negative result.
        await(() -> events.isConnected() && requests.isConnected());

        MutableOrderNewRequest large = order("AERONCL", "A2");
        large.setUserData("U".repeat(5000)); // its events take more than one frame
        for (MutableOrderNewRequest request : List.of(order("AERONCL", "A1"), large)) {
            UnsafeBuffer buffer = encode(request, OrderNewRequestEncoder.INSTANCE);
            // A negative result from offer means the frame was not taken, so it is retried after a
            // yield.
            while (requests.offer(buffer, 0, buffer.capacity(), (termBuffer, termOffset, frameLength) -> 24L << 32 | 1001) < 0)
                Thread.yield();
        }
        AeronMessageBusSubscription subscription = new AeronMessageBusSubscription(events);
        List<String> fills = new ArrayList<>();
        NoOpSubscriber subscriber = new NoOpSubscriber() {
            @Override
            public void onOrderTradeReportEvent(OrderTradeReportEvent event) {
                // Each fill is recorded as "orderId status", with " userData" added when present.
                fills.add(event.getOrderId() + " " + event.getOrderStatus() + (event.getUserData() == null ? "" : " " + event.getUserData()));
            }
        };
        // Each check polls up to 10 fragments. A2 must come back completely filled with its full
        // 5000-character user data.
        await(() -> subscription.poll(subscriber, 10) >= 0 && fills.contains("A1 " + OrderStatus.COMPLETELY_FILLED)
                && fills.contains("A2 " + OrderStatus.COMPLETELY_FILLED + " " + large.getUserData()));

        fix = new FixClient(Map.of("SACLIENT1", 17203));
        fix.awaitLogon("SACLIENT1");
        fix.send("SACLIENT1", FixClient.order("F1", '3', "1000"));
        // F1's reports must arrive in this order: pending new, new, filled.
        for (char[] report : new char[][] {{'A', 'A'}, {'0', '0'}, {'F', '2'}})
            assertReport(fix.await("SACLIENT1", m -> "F1".equals(FixClient.field(m, 11))), report[0], report[1]);

        // One socket logs on to receive and another to send.
        Socket ebitSubscriber = logon(EbitMessageBusProtocol.SUBSCRIPTION_FLAG);
        Socket publisher = logon(EbitMessageBusProtocol.PUBLICATION_FLAG);
        send(publisher, order("EBITCL", "E1"), OrderNewRequestEncoder.INSTANCE);
        OrderTradeReportEventDecoder fillDecoder = new OrderTradeReportEventDecoder(new ObjectArrayList<>(), new CachedFactory<>(CustomAttributeDecoder::new));
        while (true) {
            // Reads frames of this type until E1 is reported completely filled. If it never is,
            // the 10 s socket timeout ends the wait with an exception.
            UnsafeBuffer frame = receive(ebitSubscriber, 1021);
            OrderTradeReportEvent fill = fillDecoder.decode(frame, 0);
            if (fill.getOrderId().toString().equals("E1") && fill.getOrderStatus() == OrderStatus.COMPLETELY_FILLED)
                break;
        }

        MutableServiceListRequest list = new MutableServiceListRequest();
        // The correlation id 7 identifies the request.
        list.setCorrelationId(7);
        list.setSourceId(AlphanumericCodec.encode("EBITCL"));
        send(publisher, list, ServiceListRequestEncoder.INSTANCE);
        List<Long> services = new ArrayList<>();
        // Reads the next frame of the service-list response type and collects its service ids.
        for (ServiceInfo service : new ServiceListResponseDecoder().decode(receive(ebitSubscriber, 1068), 0).getServices())
            services.add(service.getId());
        assertTrue(services.contains(SIM), "service list " + services);
    }

    private static MutableOrderNewRequest order(String source, String orderId) {
        MutableOrderNewRequest request = new MutableOrderNewRequest();
        request.setSourceId(AlphanumericCodec.encode(source));
        request.setDestinationId(SIM);
        request.setOrderId(orderId);
        request.setSymbol("EUR/USD");
        request.setSide(Side.BUY);
        request.setQuantity(Decimal64Utils.fromLong(1000));
        request.setLimitPrice(Decimal64Utils.parse("1.0850"));
        request.setOrderType(OrderType.LIMIT);
        request.setTimeInForce(TimeInForce.IMMEDIATE_OR_CANCEL);
        request.setTimestamp(System.currentTimeMillis());
        return request;
    }

    private static <M> UnsafeBuffer encode(M message, MonoEncoder<M> encoder) {
        // The buffer is sized by the encoder, so its capacity equals the encoded length that the
        // callers send.
        UnsafeBuffer buffer = new UnsafeBuffer(new byte[encoder.size(message)]);
        encoder.encode(message, buffer, 0);
        return buffer;
    }

    /** Connects once the bus listens, logs on with the flags and reads the acknowledgement. */
    private Socket logon(int flags) throws Exception {
        Socket socket = null;
        for (long deadline = System.currentTimeMillis() + 10_000; socket == null; Thread.sleep(50)) {
            try {
                socket = new Socket("127.0.0.1", EBIT_PORT);
            } catch (ConnectException e) {
                assertTrue(System.currentTimeMillis() < deadline, "ebit bus not listening");
            }
        }
        sockets.add(socket);
        socket.setSoTimeout(10_000);
        // The frame has the same layout as send: length 12 (the three ints that follow), type -1,
        // then application id, version and flags.
        ByteBuffer logon = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(12).putInt(-1)
                .putInt(EbitMessageBusProtocol.APPLICATION_ID).putInt(EbitMessageBusProtocol.APPLICATION_VERSION).putInt(flags);
        socket.getOutputStream().write(logon.array());
        // Blocks for the acknowledgement frame of type -2, up to the 10 s socket timeout.
        receive(socket, -2);
        return socket;
    }

    private static <M> void send(Socket socket, M message, MonoEncoder<M> encoder) throws IOException {
        UnsafeBuffer body = encode(message, encoder);
        // A frame is a 4-byte length, a 4-byte type, then the body.
        ByteBuffer frame = ByteBuffer.allocate(8 + body.capacity()).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(body.capacity()).putInt(encoder.getMessageType()).put(body.byteArray());
        socket.getOutputStream().write(frame.array());
    }

    /** The body of the next frame of the type, passing over the others. */
    private static UnsafeBuffer receive(Socket socket, int type) throws IOException {
        // DataInputStream reads straight from the socket without buffering ahead, so wrapping the
        // stream anew on each call loses no bytes.
        DataInputStream in = new DataInputStream(socket.getInputStream());
        while (true) {
            byte[] header = new byte[8];
            in.readFully(header);
            ByteBuffer ints = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            byte[] body = new byte[ints.getInt(0)];
            in.readFully(body);
            // Frames of other types are read and dropped, so a later call cannot see them.
            if (ints.getInt(4) == type)
                return new UnsafeBuffer(body);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks every 10 ms and fails after 10 s.
        for (long deadline = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(10))
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
    }
}
