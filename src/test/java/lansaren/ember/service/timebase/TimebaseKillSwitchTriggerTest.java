/*
 * Checks that TimebaseKillSwitchTrigger sends a HALT kill-switch request on disconnect only while
 * its node is LEADER, and stops sending once closed. A dynamic proxy stands for EmberService and
 * records each KillSwitchRequest it receives.
 */
package lansaren.ember.service.timebase;

import lansaren.anvil.message.MutableNodeStatusEvent;
import lansaren.anvil.message.NodeStatus;
import lansaren.ember.message.risk.KillSwitchAction;
import lansaren.ember.message.risk.KillSwitchRequest;
import lansaren.ember.service.EmberService;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class TimebaseKillSwitchTriggerTest {

    @Test
    void haltsTradingOnDisconnectOnlyOnceLeaderAndUntilClosed() {
        List<KillSwitchRequest> requests = new ArrayList<>();
        TimebaseKillSwitchTrigger trigger = new TimebaseKillSwitchTrigger((EmberService) Proxy.newProxyInstance(EmberService.class.getClassLoader(),
                new Class<?>[] {EmberService.class}, (proxy, method, args) -> {
                    // Only calls whose first argument is a KillSwitchRequest are kept, and every
                    // call returns null.
                    if (args != null && args[0] instanceof KillSwitchRequest)
                        requests.add((KillSwitchRequest) args[0]);
                    return null;
                }));
        // No node status has been seen yet, so this disconnect sends nothing.
        trigger.onDisconnected();
        assertEquals(0, requests.size());

        MutableNodeStatusEvent leader = new MutableNodeStatusEvent();
        leader.setNodeStatus(NodeStatus.LEADER);
        trigger.onNodeStatusEvent(leader);
        trigger.onDisconnected();
        assertEquals(1, requests.size());
        assertEquals(KillSwitchAction.HALT, requests.get(0).getAction());
        // The path is empty, which ProjectionPathParserTest shows parses as the root.
        assertEquals("", requests.get(0).getProjectionPath().toString());
        assertEquals("Disconnect from TimeBase", requests.get(0).getReason().toString());
        // The halt request does not ask for open orders to be cancelled.
        assertFalse(requests.get(0).isCancelOrders());

        trigger.close();
        trigger.onDisconnected();
        // After close, a disconnect adds no request, and the count stays at 1.
        assertEquals(1, requests.size());
    }
}
