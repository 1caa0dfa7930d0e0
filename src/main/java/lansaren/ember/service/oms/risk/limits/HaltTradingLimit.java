package lansaren.ember.service.oms.risk.limits;

import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.service.oms.risk.api.AbstractRiskRule;
import lansaren.ember.service.oms.risk.api.LansarenRiskCodes;
import lansaren.ember.service.oms.risk.api.RiskLimits;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskOrder;

/**
 * Risk rule which halts trading of a symbol or whole account. The rule will reject all incoming requests for any order.
 */
public class HaltTradingLimit extends AbstractRiskRule {

    /**
     * A non-null reason means trading is halted. The reason text is shown in reject messages.
     */
    private String reason = null;

    public HaltTradingLimit() {
        super("Halt Trading");
    }

    /**
     * Resume trading (if it was halted before)
     */
    public void resumeTrading() {
        this.reason = null;
    }

    /**
     * Halt trading. Sets halt reason
     *
     * @param reason Reason of halt, must not be {@code null}
     */
    public void haltTrading(String reason) {
        assert (reason != null);
        this.reason = reason;
    }

    /**
     * Checks if trading is halted
     *
     * @return true, if trading is halted. False otherwise
     */
    public boolean isTradingHalted() {
        return (reason != null);
    }

    @Override
    public void setLimits(RiskLimits riskLimits) {
        // The limits object fully replaces the state. A missing HaltTrading entry resumes trading,
        // and a non-String value would fail the cast.
        this.reason = riskLimits == null ? null : (String) riskLimits.getLimit("HaltTrading");
    }

    /**
     * Only new and replace requests are blocked, so cancels still pass while trading is halted.
     */
    public void onNewOrderRequest(RiskOrder order, OrderNewRequest request, RiskObserver observer) {
        if (observer != null && isTradingHalted()) {
            observer.onBreach(getProjectionPath(), "HaltTrading", LansarenRiskCodes.SYMBOL_TRADING_IS_HALTED.ordinal(), formatTradingHalted());
        }
    }

    public void onReplaceOrderRequest(RiskOrder order, OrderReplaceRequest request, RiskObserver observer) {
        if (observer != null && isTradingHalted()) {
            observer.onBreach(getProjectionPath(), "HaltTrading", LansarenRiskCodes.SYMBOL_TRADING_IS_HALTED.ordinal(), formatTradingHalted());
        }
    }

    protected CharSequence formatTradingHalted() {
        return getCleanBuffer().append("Trading is halted. Reason: ").append(this.reason);
    }
}
