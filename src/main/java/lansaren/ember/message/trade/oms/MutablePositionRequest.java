/*
 * Mutable holder for a position request, filled through setters and read back through
 * PositionRequest. Long fields start at Long.MIN_VALUE and text fields at null, and those values
 * mark a field as unset. PositionRequestDecoder fills an instance in wire order. reuse returns
 * every field to its starting value so one instance can carry the next request, and toString lists
 * the fields for logging.
 */
package lansaren.ember.message.trade.oms;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendAlphanumeric;
import static lansaren.ember.message.common.MessageUtil.appendTimestamp;

public class MutablePositionRequest implements PositionRequest {

    /**
     * Every long field starts at Long.MIN_VALUE as its unset marker, and reuse restores that
     * value. A setter given Long.MIN_VALUE therefore makes the field read back as unset.
     */
    private @Alphanumeric long sourceId = Long.MIN_VALUE;
    private @Alphanumeric long destinationId = Long.MIN_VALUE;
    private @Timestamp long timestamp = Long.MIN_VALUE;
    /**
     * Setters store the caller's CharSequence reference without copying it, so a caller that later
     * mutates that sequence changes what this object reports.
     */
    private CharSequence requestId;
    private CharSequence projection;
    private @Alphanumeric long src = Long.MIN_VALUE;
    private @Alphanumeric long dst = Long.MIN_VALUE;
    private @Alphanumeric long exchangeId = Long.MIN_VALUE;
    private CharSequence account;
    private CharSequence traderId;
    private CharSequence traderGroup;
    private CharSequence symbol;
    private CharSequence userData;
    private CharSequence moduleKey;
    private CharSequence portfolioKey;

    public long getSourceId() { return sourceId; }
    public void setSourceId(long sourceId) { this.sourceId = sourceId; }

    public long getDestinationId() { return destinationId; }
    public void setDestinationId(long destinationId) { this.destinationId = destinationId; }

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public CharSequence getRequestId() { return requestId; }
    public void setRequestId(CharSequence requestId) { this.requestId = requestId; }

    public CharSequence getProjection() { return projection; }
    public void setProjection(CharSequence projection) { this.projection = projection; }

    public long getSrc() { return src; }
    /**
     * Only src has a presence test. It is true for any value except Long.MIN_VALUE, including
     * zero. For dst and exchangeId, a caller has to compare against the sentinel directly.
     */
    public boolean hasSrc() { return src != Long.MIN_VALUE; }
    public void setSrc(long src) { this.src = src; }

    public long getDst() { return dst; }
    public void setDst(long dst) { this.dst = dst; }

    public long getExchangeId() { return exchangeId; }
    public void setExchangeId(long exchangeId) { this.exchangeId = exchangeId; }

    public CharSequence getAccount() { return account; }
    public void setAccount(CharSequence account) { this.account = account; }

    public CharSequence getTraderId() { return traderId; }
    public void setTraderId(CharSequence traderId) { this.traderId = traderId; }

    public CharSequence getTraderGroup() { return traderGroup; }
    public void setTraderGroup(CharSequence traderGroup) { this.traderGroup = traderGroup; }

    public CharSequence getSymbol() { return symbol; }
    public void setSymbol(CharSequence symbol) { this.symbol = symbol; }

    public CharSequence getUserData() { return userData; }
    public void setUserData(CharSequence userData) { this.userData = userData; }

    public CharSequence getModuleKey() { return moduleKey; }
    public void setModuleKey(CharSequence moduleKey) { this.moduleKey = moduleKey; }

    public CharSequence getPortfolioKey() { return portfolioKey; }
    public void setPortfolioKey(CharSequence portfolioKey) { this.portfolioKey = portfolioKey; }

    /**
     * Clears all fifteen fields back to their initial values. A field added to the class must also
     * be reset here, or its value from the previous request stays in the next one.
     */
    public void reuse() {
        sourceId = Long.MIN_VALUE;
        destinationId = Long.MIN_VALUE;
        timestamp = Long.MIN_VALUE;
        requestId = null;
        projection = null;
        src = Long.MIN_VALUE;
        dst = Long.MIN_VALUE;
        exchangeId = Long.MIN_VALUE;
        account = null;
        traderId = null;
        traderGroup = null;
        symbol = null;
        userData = null;
        moduleKey = null;
        portfolioKey = null;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("PositionRequest{");
        appendAlphanumeric(builder, "sourceId", sourceId);
        appendAlphanumeric(builder, "destinationId", destinationId);
        appendTimestamp(builder, "timestamp", timestamp);
        append(builder, "requestId", requestId);
        append(builder, "projection", projection);
        appendAlphanumeric(builder, "src", src);
        appendAlphanumeric(builder, "dst", dst);
        appendAlphanumeric(builder, "exchangeId", exchangeId);
        append(builder, "account", account);
        append(builder, "traderId", traderId);
        append(builder, "traderGroup", traderGroup);
        append(builder, "symbol", symbol);
        append(builder, "userData", userData);
        append(builder, "moduleKey", moduleKey);
        append(builder, "portfolioKey", portfolioKey);
        return builder.append('}').toString();
    }
}
