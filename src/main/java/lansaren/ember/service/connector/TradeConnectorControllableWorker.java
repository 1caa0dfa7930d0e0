/*
 * Drains a ring buffer queue for a trade connector through a controlled read. Each message is
 * routed into TradeConnectorControllableInvoker, so the controllable can refuse order requests
 * with ABORT.
 */
package lansaren.ember.service.connector;

import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.concurrent.buffer.ControlAction;
import lansaren.anvil.util.concurrent.buffer.ControlledMessageHandler;
import lansaren.anvil.util.concurrent.buffer.RingBuffer;

class TradeConnectorControllableWorker extends TradeConnectorWorker {
    private final TradeConnectorControllableInvoker invoker;
    private final ControlledMessageHandler handler;
    private final TradeConnector target;

    public TradeConnectorControllableWorker(final TradeConnector target, TradeConnectorControllable controllable, RingBuffer queue) {
        super(target, queue, null);
        this.invoker = new TradeConnectorControllableInvoker(controllable);
        // The method reference is created once here, so every doInvoke call reuses the same
        // handler object.
        this.handler = this::onMessage;
        this.target = service;
    }

    @Override
    protected int doInvoke(int workDone) {
        // Reads at most readLimit messages per call and returns whatever the controlled read
        // reports.
        return queue.controlledRead(handler, readLimit);
    }

    private ControlAction onMessage(int messageType, Buffer buffer, int offset, int length) {
        return invoker.controlledInvoke(messageType, buffer, offset, length, target);
    }
}
