/*
 * A settable position report that keeps routing ids, request details, account and instrument keys,
 * and a set of @Decimal figures in plain fields. Each field starts at a sentinel: Long.MIN_VALUE
 * for @Alphanumeric and @Timestamp longs, Decimal64Utils.NULL for @Decimal longs, null for objects
 * and false for booleans. reuse puts every field back to that sentinel, so one instance can be
 * refilled without stale values. toString prints the fields in declaration order, choosing a
 * formatter by each field's kind.
 */
package lansaren.ember.message.trade.oms;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.message.smd.InstrumentType;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendAlphanumeric;
import static lansaren.ember.message.common.MessageUtil.appendDecimal;
import static lansaren.ember.message.common.MessageUtil.appendTimestamp;

public class MutablePositionReport implements PositionReport {

    private @Alphanumeric long sourceId = Long.MIN_VALUE;
    private @Alphanumeric long destinationId = Long.MIN_VALUE;
    private InstrumentType instrumentType;
    private @Timestamp long timestamp = Long.MIN_VALUE;
    private CharSequence requestId;
    private CharSequence projection;
    /**
     * found and last have no sentinel: false is both the default and a real value, so an unset
     * flag reads the same as false.
     */
    private boolean found;
    private boolean last;
    private @Alphanumeric long src = Long.MIN_VALUE;
    private @Alphanumeric long dst = Long.MIN_VALUE;
    private @Alphanumeric long exchangeId = Long.MIN_VALUE;
    /**
     * Each setter stores the CharSequence it is given, so the caller's object stays referenced
     * until the field is replaced or reuse clears it.
     */
    private CharSequence account;
    private CharSequence trader;
    private CharSequence traderGroup;
    private CharSequence symbol;
    private CharSequence userData;
    private CharSequence moduleKey;
    private CharSequence portfolioKey;
    /**
     * Decimal64Utils.NULL is the DFP library's null decimal, held in the same long as real values.
     * Callers should test for it rather than treat 0 as unset.
     */
    private @Decimal long size = Decimal64Utils.NULL;
    private @Decimal long averageCost = Decimal64Utils.NULL;
    private @Decimal long realizedPnL = Decimal64Utils.NULL;
    private @Decimal long unrealizedPnL = Decimal64Utils.NULL;
    private @Decimal long marketValue = Decimal64Utils.NULL;
    private @Decimal long totalCommission = Decimal64Utils.NULL;
    private CharSequence errorMessage;

    public long getSourceId() { return sourceId; }
    public void setSourceId(long sourceId) { this.sourceId = sourceId; }

    public long getDestinationId() { return destinationId; }
    public void setDestinationId(long destinationId) { this.destinationId = destinationId; }

    public InstrumentType getInstrumentType() { return instrumentType; }
    /**
     * instrumentType is the only field here with a has-method. It tests for null, which is also
     * the value reuse restores.
     */
    public boolean hasInstrumentType() { return instrumentType != null; }
    public void setInstrumentType(InstrumentType instrumentType) { this.instrumentType = instrumentType; }

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public CharSequence getRequestId() { return requestId; }
    public void setRequestId(CharSequence requestId) { this.requestId = requestId; }

    public CharSequence getProjection() { return projection; }
    public void setProjection(CharSequence projection) { this.projection = projection; }

    public boolean isFound() { return found; }
    public void setFound(boolean found) { this.found = found; }

    public boolean isLast() { return last; }
    public void setLast(boolean last) { this.last = last; }

    public long getSrc() { return src; }
    public void setSrc(long src) { this.src = src; }

    public long getDst() { return dst; }
    public void setDst(long dst) { this.dst = dst; }

    public long getExchangeId() { return exchangeId; }
    public void setExchangeId(long exchangeId) { this.exchangeId = exchangeId; }

    public CharSequence getAccount() { return account; }
    public void setAccount(CharSequence account) { this.account = account; }

    public CharSequence getTrader() { return trader; }
    public void setTrader(CharSequence trader) { this.trader = trader; }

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

    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }

    public long getAverageCost() { return averageCost; }
    public void setAverageCost(long averageCost) { this.averageCost = averageCost; }

    public long getRealizedPnL() { return realizedPnL; }
    public void setRealizedPnL(long realizedPnL) { this.realizedPnL = realizedPnL; }

    public long getUnrealizedPnL() { return unrealizedPnL; }
    public void setUnrealizedPnL(long unrealizedPnL) { this.unrealizedPnL = unrealizedPnL; }

    public long getMarketValue() { return marketValue; }
    public void setMarketValue(long marketValue) { this.marketValue = marketValue; }

    public long getTotalCommission() { return totalCommission; }
    public void setTotalCommission(long totalCommission) { this.totalCommission = totalCommission; }

    public CharSequence getErrorMessage() { return errorMessage; }
    public void setErrorMessage(CharSequence errorMessage) { this.errorMessage = errorMessage; }

    /**
     * Resets every field to the value its declaration gives, so the two lists must be kept in
     * step. A field added above but not here would carry its last value into the next use of a
     * reused instance.
     */
    public void reuse() {
        sourceId = Long.MIN_VALUE;
        destinationId = Long.MIN_VALUE;
        instrumentType = null;
        timestamp = Long.MIN_VALUE;
        requestId = null;
        projection = null;
        // The booleans go back to false, their Java default, because they have no explicit
        // initializer.
        found = false;
        last = false;
        src = Long.MIN_VALUE;
        dst = Long.MIN_VALUE;
        exchangeId = Long.MIN_VALUE;
        account = null;
        trader = null;
        traderGroup = null;
        symbol = null;
        userData = null;
        moduleKey = null;
        portfolioKey = null;
        size = Decimal64Utils.NULL;
        averageCost = Decimal64Utils.NULL;
        realizedPnL = Decimal64Utils.NULL;
        unrealizedPnL = Decimal64Utils.NULL;
        marketValue = Decimal64Utils.NULL;
        totalCommission = Decimal64Utils.NULL;
        errorMessage = null;
    }

    @Override
    public String toString() {
        // The prefix uses the interface name PositionReport rather than the class name, and the
        // closing brace is appended last.
        final StringBuilder builder = new StringBuilder("PositionReport{");
        appendAlphanumeric(builder, "sourceId", sourceId);
        appendAlphanumeric(builder, "destinationId", destinationId);
        append(builder, "instrumentType", instrumentType);
        appendTimestamp(builder, "timestamp", timestamp);
        append(builder, "requestId", requestId);
        append(builder, "projection", projection);
        append(builder, "found", found);
        append(builder, "last", last);
        appendAlphanumeric(builder, "src", src);
        appendAlphanumeric(builder, "dst", dst);
        appendAlphanumeric(builder, "exchangeId", exchangeId);
        append(builder, "account", account);
        append(builder, "trader", trader);
        append(builder, "traderGroup", traderGroup);
        append(builder, "symbol", symbol);
        append(builder, "userData", userData);
        append(builder, "moduleKey", moduleKey);
        append(builder, "portfolioKey", portfolioKey);
        // The six @Decimal fields go through appendDecimal, which receives the raw long, including
        // a Decimal64Utils.NULL sentinel.
        appendDecimal(builder, "size", size);
        appendDecimal(builder, "averageCost", averageCost);
        appendDecimal(builder, "realizedPnL", realizedPnL);
        appendDecimal(builder, "unrealizedPnL", unrealizedPnL);
        appendDecimal(builder, "marketValue", marketValue);
        appendDecimal(builder, "totalCommission", totalCommission);
        append(builder, "errorMessage", errorMessage);
        return builder.append('}').toString();
    }
}
