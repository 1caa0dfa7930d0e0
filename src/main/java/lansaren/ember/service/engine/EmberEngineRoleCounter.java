/*
 * Converts a node's role to and from the integer stored in a shared counter: bootstrap 0, follower
 * 1, leader 2.
 */
package lansaren.ember.service.engine;

import lansaren.anvil.message.NodeStatus;
import lansaren.anvil.util.counter.Counter;
import lansaren.anvil.util.counter.ReadableCounter;

public class EmberEngineRoleCounter {

    public static final String COUNTER_SHORT_NAME = "Role";
    public static final String COUNTER_FULL_NAME = "Ember." + COUNTER_SHORT_NAME;

    public static final int      BOOTSTRAP = 0;
    public static final int      FOLLOWER = 1;
    public static final int      LEADER = 2;

    public static void setValue(NodeStatus role, Counter counter) {
        // -1 marks a role with no mapping; in that case the counter is left unchanged rather than
        // overwritten.
        int value = -1;

        if (role == NodeStatus.BOOTSTRAP)
            value = BOOTSTRAP;
        else if (role == NodeStatus.FOLLOWER)
            value = FOLLOWER;
        else if (role == NodeStatus.LEADER)
            value = LEADER;

        // setOrdered publishes the value to readers that use getVolatile in getValue.
        if (value != -1)
            counter.setOrdered(value);
    }

    public static NodeStatus getValue(ReadableCounter counter) {
        return getValue(counter.getVolatile());
    }

    public static NodeStatus getValue(long counter) {
        // The long is truncated to int before matching. For example, 4294967297 becomes 1 and
        // reads as FOLLOWER, while -1 or 3 fall through to the exception.
        int value = (int)counter;
        if (value == BOOTSTRAP)
            return NodeStatus.BOOTSTRAP;
        else if (value == FOLLOWER)
            return NodeStatus.FOLLOWER;
        else if (value == LEADER)
            return NodeStatus.LEADER;

        throw new IllegalArgumentException("Unsupported engine role counter value: " + value);
    }
}
