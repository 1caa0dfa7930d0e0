/*
 * A session state change with an @Alphanumeric source id, a status and a @Timestamp time. Each
 * value has a has-method.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;

public interface SessionStatusEvent {
    @Alphanumeric long getSourceId();
    boolean hasSourceId();
    SessionStatus getStatus();
    boolean hasStatus();
    @Timestamp long getTimestamp();
    boolean hasTimestamp();
}
