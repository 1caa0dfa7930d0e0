/*
 * Checks two ways a new order request reaches the engine through a SelfInvokingServiceProxy.
 * EmberServiceProxy must keep every field and give the first request sequence 1, and it must
 * refuse a request whose sequence is older. EmberServiceProxyView must refuse calls until its
 * readiness pointer is set, and then count a success. The engine is a JDK dynamic proxy that
 * copies each request it gets into a list the assertions read. The shared invoker's sequence is
 * checked next to the delivered request.
 */
package lansaren.ember.service;

import com.epam.deltix.dfp.Decimal64Utils;
import lansaren.anvil.service.proxy.ServiceProxy;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.anvil.util.pointer.UnsafeLongPointer;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.Side;
import lansaren.ember.service.proxy.SelfInvokingServiceProxy;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EmberServiceProxyTest {

    /**
     * JUnit makes a new test instance for each test method by default, so every test starts with
     * an empty list.
     */
    private final List<OrderNewRequest> received = new ArrayList<>();
    // the engine's side: records (copies of) the new order requests it is given
    private final EmberService engine = (EmberService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {EmberService.class},
        (proxy, method, args) -> {
            if (method.getName().equals("onNewOrderRequest"))
                received.add(new MutableOrderNewRequest((OrderNewRequest) args[0]));
            // Every call on the stub gets null, which is enough for the void handlers used here.
            return null;
        });
    /**
     * The same invoker backs the transport, so its sequence() shows what the delivery path
     * recorded.
     */
    private final EmberInvoker<EmberService> invoker = new EmberInvoker<>();
    private final ServiceProxy transport = new SelfInvokingServiceProxy(engine, invoker);

    @Test
    void deliversRequestWithItsFieldsAndSequenceAndRefusesAnOlderSequence() {
        EmberServiceProxy ember = new EmberServiceProxy(transport);

        ember.onNewOrderRequest(newOrder("O-1"));

        assertEquals(1, received.size());
        OrderNewRequest request = received.get(0);
        assertEquals("O-1", request.getOrderId().toString());
        assertEquals(AlphanumericCodec.encode("GW"), request.getSourceId());
        assertEquals(AlphanumericCodec.encode("SIM"), request.getDestinationId());
        assertEquals("AAPL", request.getSymbol().toString());
        assertEquals(Side.BUY, request.getSide());
        assertEquals(OrderType.LIMIT, request.getOrderType());
        assertTrue(Decimal64Utils.isEqual(Decimal64Utils.fromLong(100), request.getQuantity()));
        assertTrue(Decimal64Utils.isEqual(Decimal64Utils.fromDouble(12.5), request.getLimitPrice()));
        // newOrder never sets a sequence, so the value 1 here comes from the delivery path, and
        // the invoker agrees.
        assertEquals(1, request.getSequence());
        assertEquals(1, invoker.sequence());

        MutableOrderNewRequest stale = newOrder("O-2");
        // Sequence 0 is below the 1 already delivered, so the call must throw
        // IllegalArgumentException and leave the list at one entry.
        stale.setSequence(0);
        assertThrows(IllegalArgumentException.class, () -> ember.onNewOrderRequest(stale));
        assertEquals(1, received.size());
    }

    @Test
    void viewRefusesTrafficUntilEngineIsReady() {
        UnsafeLongPointer readiness = new UnsafeLongPointer();
        UnsafeLongPointer failed = new UnsafeLongPointer();
        UnsafeLongPointer succeeded = new UnsafeLongPointer();
        EmberServiceProxyView view = new EmberServiceProxyView(transport, readiness, failed, succeeded);

        // The readiness pointer has not been set to 1 yet, so the view throws
        // IllegalStateException and the engine records nothing.
        assertThrows(IllegalStateException.class, () -> view.onNewOrderRequest(newOrder("O-1")));
        assertTrue(received.isEmpty());

        readiness.setVolatile(1);
        view.onNewOrderRequest(newOrder("O-1"));

        assertEquals(1, received.size());
        // Only the call made after readiness counts as a success, and the refused call before it
        // did not raise the failed counter.
        assertEquals(1, succeeded.getVolatile());
        assertEquals(0, failed.getVolatile());
    }

    /**
     * Builds a fully filled-in limit buy with a fixed timestamp and no sequence.
     */
    private static MutableOrderNewRequest newOrder(String orderId) {
        MutableOrderNewRequest request = new MutableOrderNewRequest();
        request.setSourceId(AlphanumericCodec.encode("GW"));
        request.setDestinationId(AlphanumericCodec.encode("SIM"));
        request.setOrderId(orderId);
        request.setSymbol("AAPL");
        request.setSide(Side.BUY);
        request.setOrderType(OrderType.LIMIT);
        request.setQuantity(Decimal64Utils.fromLong(100));
        request.setLimitPrice(Decimal64Utils.fromDouble(12.5));
        request.setTimestamp(1_700_000_000_000L);
        return request;
    }
}
