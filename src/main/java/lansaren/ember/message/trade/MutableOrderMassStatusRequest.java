/*
 * Carries a mass-status query in which the account, symbol, trader id and exchange id are each
 * optional, plus the inherited trade message fields. An absent value is null for the text fields
 * and Long.MIN_VALUE for exchangeId, which is what each hasX method tests and what reuse restores.
 * The class declares no constructors, so it starts empty and is filled by setters or copyFrom.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.annotation.Alphanumeric;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendAlphanumeric;
import static lansaren.ember.message.common.MessageUtil.copyOf;

public class MutableOrderMassStatusRequest extends MutableTradeApiMessage implements OrderMassStatusRequest {

    private CharSequence account;
    private CharSequence symbol;
    private CharSequence traderId;
    /**
     * Long.MIN_VALUE marks no exchange; a caller that sets exactly this value will see
     * hasExchangeId return false.
     */
    private @Alphanumeric long exchangeId = Long.MIN_VALUE;

    public CharSequence getAccount() { return account; }
    public boolean hasAccount() { return account != null; }
    public void setAccount(CharSequence account) { this.account = account; }

    public CharSequence getSymbol() { return symbol; }
    public boolean hasSymbol() { return symbol != null; }
    public void setSymbol(CharSequence symbol) { this.symbol = symbol; }

    public CharSequence getTraderId() { return traderId; }
    public boolean hasTraderId() { return traderId != null; }
    public void setTraderId(CharSequence traderId) { this.traderId = traderId; }

    public long getExchangeId() { return exchangeId; }
    public boolean hasExchangeId() { return exchangeId != Long.MIN_VALUE; }
    public void setExchangeId(long exchangeId) { this.exchangeId = exchangeId; }

    public void copyFrom(OrderMassStatusRequest message) {
        super.copyFrom(message);
        account = copyOf(message.getAccount());
        symbol = copyOf(message.getSymbol());
        traderId = copyOf(message.getTraderId());
        exchangeId = message.getExchangeId();
    }

    @Override
    public void reuse() {
        super.reuse();
        account = null;
        symbol = null;
        traderId = null;
        exchangeId = Long.MIN_VALUE;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        append(builder, "account", account);
        append(builder, "symbol", symbol);
        append(builder, "traderId", traderId);
        // exchangeId is printed through appendAlphanumeric, matching its @Alphanumeric annotation,
        // rather than as a plain number.
        appendAlphanumeric(builder, "exchangeId", exchangeId);
    }
}
