package lansaren.ember.service.proxy;

import lansaren.anvil.message.MutableShutdownRequest;
import lansaren.anvil.message.NodeStatusEvent;
import lansaren.anvil.message.ShutdownRequest;
import lansaren.anvil.message.ShutdownRequestEncoder;
import lansaren.anvil.service.ReliableService;
import lansaren.anvil.service.ReliableServiceInvoker;
import lansaren.anvil.service.ShutdownRequestHandler;
import lansaren.anvil.util.codec.AlphanumericCodec;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SelfInvokingServiceProxyTest {

    @Test
    void deliversTheEncodedShutdownRequest() {
        Target target = new Target();
        SelfInvokingServiceProxy proxy = new SelfInvokingServiceProxy(target, new ReliableServiceInvoker<>());
        ShutdownRequestEncoder encoder = ShutdownRequestEncoder.INSTANCE;
        MutableShutdownRequest request = new MutableShutdownRequest();

        request.setServiceId(AlphanumericCodec.encode("ALGO1"));
        assertTrue(proxy.offer(encoder.getMessageType(), encoder.size(request), request, encoder));
        request.setServiceId(AlphanumericCodec.encode("CONN2"));
        assertTrue(proxy.offer(encoder.getMessageType(), encoder.size(request), request, encoder, proxy.maxWindowLength()));

        assertEquals(List.of("ALGO1", "CONN2"), target.received);
    }

    private static final class Target implements ReliableService, ShutdownRequestHandler {

        final List<String> received = new ArrayList<>();

        @Override
        public void onShutdownRequest(ShutdownRequest request) {
            received.add(AlphanumericCodec.decode(request.getServiceId()));
        }

        @Override
        public long getId() {
            return AlphanumericCodec.encode("TARGET");
        }

        @Override
        public String getName() {
            return "TARGET";
        }

        @Override
        public void open() {
        }

        @Override
        public void close() {
        }

        @Override
        public void onNodeStatusEvent(NodeStatusEvent event) {
        }
    }
}
