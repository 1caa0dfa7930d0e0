/*
 * Read-only view of a position reset: timestamp, projection and daily flag.
 */
package lansaren.ember.message.trade.oms;

import lansaren.anvil.util.annotation.Timestamp;

public interface PositionResetRequest {
    @Timestamp long getTimestamp();
    CharSequence getProjection();
    boolean isDaily();
}
