/*
 * Mutable trade report: the trade fields of MutableOrderTradeEvent plus a commission and its
 * currency. commission is a Decimal64 in raw long form, empty when equal to Decimal64Utils.NULL,
 * and commissionCurrency is an @Alphanumeric long, empty at Long.MIN_VALUE; reuse restores both
 * empty values.
 */
package lansaren.ember.message.trade;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.annotation.Alphanumeric;

import static lansaren.ember.message.common.MessageUtil.appendAlphanumeric;
import static lansaren.ember.message.common.MessageUtil.appendDecimal;

public class MutableOrderTradeReportEvent extends MutableOrderTradeEvent implements OrderTradeReportEvent {

    private @Decimal long commission = Decimal64Utils.NULL;
    private @Alphanumeric long commissionCurrency = Long.MIN_VALUE;

    public MutableOrderTradeReportEvent() {
    }

    public MutableOrderTradeReportEvent(OrderTradeReportEvent message) {
        copyFrom(message);
    }

    public long getCommission() { return commission; }
    public boolean hasCommission() { return commission != Decimal64Utils.NULL; }
    public void setCommission(long commission) { this.commission = commission; }

    public long getCommissionCurrency() { return commissionCurrency; }
    public void setCommissionCurrency(long commissionCurrency) { this.commissionCurrency = commissionCurrency; }

    /**
     * Both fields are longs assigned directly after the inherited trade copy.
     */
    public void copyFrom(OrderTradeReportEvent message) {
        super.copyFrom(message);
        commission = message.getCommission();
        commissionCurrency = message.getCommissionCurrency();
    }

    @Override
    public void reuse() {
        super.reuse();
        commission = Decimal64Utils.NULL;
        commissionCurrency = Long.MIN_VALUE;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        // Each field is printed by the formatter for its encoding: appendDecimal for the amount,
        // appendAlphanumeric for the currency.
        appendDecimal(builder, "commission", commission);
        appendAlphanumeric(builder, "commissionCurrency", commissionCurrency);
    }
}
