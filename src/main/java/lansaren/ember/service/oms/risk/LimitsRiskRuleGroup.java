/*
 * Holds the risk limits for one projection path and pushes them to every rule in the group. Before
 * each request, event or position visit, checkLimits compares the stored version with the limits.
 * When they report a newer version, the same limits object is pushed to the rules again. This lets
 * limits change in place, and the rules pick up the change lazily on the next call.
 */
package lansaren.ember.service.oms.risk;

import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.oms.position.ConstProjectionPath;
import lansaren.ember.service.oms.risk.api.LansarenRiskCodes;
import lansaren.ember.service.oms.risk.api.Position;
import lansaren.ember.service.oms.risk.api.RiskLimits;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskOrder;
import lansaren.ember.service.oms.risk.api.RiskRule;
import lansaren.ember.service.oms.risk.api.RiskRuleGroup;
import lansaren.ember.service.oms.risk.limits.PositionsCounterLimit;

import java.util.function.BiConsumer;

import javax.annotation.Nonnull;

/**
 * Risk group with limits
 */
public class LimitsRiskRuleGroup extends RiskRuleGroup {
    private RiskLimits riskLimits;
    /**
     * -1 means setLimits was never called. 0 means it was called with null. Any other value is the
     * version the rules last received.
     */
    private int riskVersion = -1;
    private PositionsCounterLimit positionsCounter;
    /**
     * When true, new and replace requests are flagged as breaches while no limits are set.
     */
    private final boolean rejectUnmatchedOrders;

    public LimitsRiskRuleGroup(String id, @Nonnull ConstProjectionPath path, boolean rejectUnmatchedOrders) {
        // Add all rules later
        super(id, path, 15);
        this.rejectUnmatchedOrders = rejectUnmatchedOrders;
    }

    public boolean limitsInitialized() {
        // Also true after setLimits(null), because that call stores version 0.
        return riskVersion >= 0;
    }

    public void setLimits(RiskLimits riskLimits) {
        // Rules are updated before the version is stored, so checkLimits sees the new version only
        // after every rule has the limits.
        for (RiskRule riskRule : riskRules)
            riskRule.setLimits(riskLimits);
        this.riskLimits = riskLimits;
        this.riskVersion = riskLimits == null ? 0 : riskLimits.getVersion();
    }

    public void addPositionsCounter(PositionsCounterLimit positionsCounter) {
        // Only one counter is expected per group. The assertion is checked only when assertions
        // are enabled.
        assert this.positionsCounter == null;
        this.positionsCounter = positionsCounter;
        add(positionsCounter);
    }

    public PositionsCounterLimit getPositionsCounter() {
        return positionsCounter;
    }

    private void checkLimits() {
        // With null limits nothing is refreshed. Otherwise, for example, a stored version 3
        // against limits now at version 4 pushes the limits again and stores 4.
        if (riskLimits != null && !riskLimits.upToDate(riskVersion))
            setLimits(riskLimits);
    }

    @Override
    public void onNewOrderRequest(RiskOrder order, OrderNewRequest request, RiskObserver observer) {
        // The breach is reported with a null rule and the NO_RISK_LIMIT code, but the request
        // still goes on to the group's rules.
        if (riskLimits == null && rejectUnmatchedOrders && observer != null)
            observer.onBreach(getProjectionPath(),
                    null,
                    LansarenRiskCodes.NO_RISK_LIMIT.ordinal(),
                    "Missing risk limit");
        checkLimits();
        super.onNewOrderRequest(order, request, observer);
    }

    @Override
    public void onReplaceOrderRequest(RiskOrder order, OrderReplaceRequest request, RiskObserver observer) {
        if (riskLimits == null && rejectUnmatchedOrders && observer != null)
            observer.onBreach(getProjectionPath(),
                    null,
                    LansarenRiskCodes.NO_RISK_LIMIT.ordinal(),
                    "Missing risk limit");
        checkLimits();
        super.onReplaceOrderRequest(order, request, observer);
    }

    @Override
    public void onCancelOrderRequest(RiskOrder order, OrderCancelRequest request, RiskObserver observer) {
        // Cancels and order events are never flagged for missing limits. They only refresh the
        // limits before the rules run.
        checkLimits();
        super.onCancelOrderRequest(order, request, observer);
    }

    @Override
    public void onOrderEvent(RiskOrder orderState, OrderEvent event, OrderState previousState, RiskObserver observer) {
        checkLimits();
        super.onOrderEvent(orderState, event, previousState, observer);
    }

    @Override
    public <Cookie> void visit(BiConsumer<Position, Cookie> cookieBiConsumer, Cookie cookie) {
        checkLimits();
        super.visit(cookieBiConsumer, cookie);
    }
}
