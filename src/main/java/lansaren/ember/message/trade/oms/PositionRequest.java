/*
 * Read-only view of a position request: routing ids, a timestamp, a request id and projection, and
 * the keys that select positions. hasSrc reports whether src holds a value, since a long cannot be
 * null.
 */
package lansaren.ember.message.trade.oms;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;

public interface PositionRequest {
    @Alphanumeric long getSourceId();
    @Alphanumeric long getDestinationId();
    @Timestamp long getTimestamp();
    CharSequence getRequestId();
    CharSequence getProjection();
    @Alphanumeric long getSrc();
    boolean hasSrc();
    @Alphanumeric long getDst();
    @Alphanumeric long getExchangeId();
    CharSequence getAccount();
    CharSequence getTraderId();
    CharSequence getTraderGroup();
    CharSequence getSymbol();
    CharSequence getUserData();
    CharSequence getModuleKey();
    CharSequence getPortfolioKey();
}
