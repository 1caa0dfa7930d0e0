package lansaren.ember.service.oms.risk.api;

import com.epam.deltix.dfp.Decimal;

import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.oms.position.ConstProjectionPath;

import java.util.ArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * The rules of one projection path. It passes every order message to each rule, and while trading
 * is halted at its path it reports new and replace requests as breaches (cancels and events go
 * on, so working orders can still be cancelled and filled).
 */
public class RiskRuleGroup implements RiskOrderMessageHandler {

    private final String id;
    private final ConstProjectionPath path;
    protected final ArrayList<RiskRule> riskRules;
    private String tradingHaltedReason;
    private String tradingHaltedMessage;

    public RiskRuleGroup(String id, ConstProjectionPath path, int initialCapacity) {
        this.id = id;
        this.path = path;
        this.riskRules = new ArrayList<>(initialCapacity);
    }

    public ConstProjectionPath getProjectionPath() {
        return path;
    }

    public void add(RiskRule rule) {
        // The parent is set before the rule is listed, so it is in place before any message
        // reaches the rule.
        rule.setParentGroup(this);
        riskRules.add(rule);
    }

    /** True if the group already has a rule of that class (or interface). */
    public boolean contains(Class<?> ruleClass) {
        for (RiskRule rule : riskRules)
            if (ruleClass.isInstance(rule))
                return true;
        return false;
    }

    public void haltTrading(int errorCode, CharSequence reason) {
        // A null reason still halts, because it becomes the text "null". errorCode is not kept.
        // The message is built once here and reused by every rejected request.
        tradingHaltedReason = String.valueOf(reason);
        tradingHaltedMessage = "Trading is halted at " + path + " (Reason: " + reason + ')';
    }

    public void resumeTrading() {
        tradingHaltedReason = null;
        tradingHaltedMessage = null;
    }

    public boolean isTradingHalted() {
        return tradingHaltedReason != null;
    }

    /** Null while trading goes on. */
    public String getTradingHaltedReason() {
        return tradingHaltedReason;
    }

    /** Applies a position snapshot to the position rule of the group; false if it has none. */
    public boolean adjustPosition(boolean relative, @Decimal long size, @Decimal long averageCost, @Decimal long realizedPnL) {
        for (RiskRule rule : riskRules) {
            // Only the first position rule gets the snapshot.
            if (rule instanceof Position) {
                ((Position) rule).adjustPosition(relative, size, averageCost, realizedPnL);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onNewOrderRequest(RiskOrder order, OrderNewRequest request, RiskObserver observer) {
        // The halt is reported before any rule runs. If the observer throws to veto, no rule sees
        // the request. With a null observer nothing is reported and the rules still run.
        checkTradingHalted(observer);
        for (RiskRule rule : riskRules)
            rule.onNewOrderRequest(order, request, observer);
    }

    @Override
    public void onReplaceOrderRequest(RiskOrder order, OrderReplaceRequest request, RiskObserver observer) {
        checkTradingHalted(observer);
        for (RiskRule rule : riskRules)
            rule.onReplaceOrderRequest(order, request, observer);
    }

    @Override
    public void onCancelOrderRequest(RiskOrder order, OrderCancelRequest request, RiskObserver observer) {
        for (RiskRule rule : riskRules)
            rule.onCancelOrderRequest(order, request, observer);
    }

    @Override
    public void onOrderEvent(RiskOrder order, OrderEvent event, OrderState previousState, RiskObserver observer) {
        for (RiskRule rule : riskRules)
            rule.onOrderEvent(order, event, previousState, observer);
    }

    private void checkTradingHalted(RiskObserver observer) {
        if (tradingHaltedMessage != null && observer != null)
            observer.onBreach(path, "TradingIsHalted", LansarenRiskCodes.TRADING_IS_HALTED.ordinal(), tradingHaltedMessage);
    }

    /** Hands each position rule of the group to the consumer. */
    public <Cookie> void visit(BiConsumer<Position, Cookie> consumer, Cookie cookie) {
        // Rules that are not positions are skipped, so a group may hand over none.
        for (RiskRule rule : riskRules)
            if (rule instanceof Position)
                consumer.accept((Position) rule, cookie);
    }

    public void visit(Consumer<RiskRule> consumer) {
        riskRules.forEach(consumer);
    }

    public void onLive(RiskManagerContext context) {
        for (RiskRule rule : riskRules)
            rule.onLive(context);
    }

    public void onRemoved() {
        for (RiskRule rule : riskRules)
            rule.onRemoved();
    }

    @Override
    public String toString() {
        return id + ' ' + path;
    }
}
