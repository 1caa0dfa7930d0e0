/*
 * Stands in as a risk manager that checks nothing. Queries return empty lists, null or false.
 * Order hooks, limit updates, halts, resets and position adjustments are ignored. The observer is
 * never called, so no breach is ever reported. It is package-private, and EmptyRiskManagerFactory
 * creates it.
 */
package lansaren.ember.service.oms.risk;

import lansaren.ember.message.risk.RiskCondition;
import lansaren.ember.message.risk.RiskLimit;
import lansaren.ember.message.risk.RiskTableCommand;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.oms.position.Projection;
import lansaren.ember.service.oms.position.ProjectionPath;
import lansaren.ember.service.oms.risk.api.Position;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskOrder;
import lansaren.ember.service.oms.risk.api.RiskRule;
import lansaren.util.collections.generated.ObjectList;

import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

class EmptyRiskManager implements RiskManager {
    @Override
    public List<Projection> getRiskProjections() {
        // The list is immutable and shared, so callers must not add to it.
        return Collections.emptyList();
    }

    public List<Projection> getPositionProjections() {
        return Collections.emptyList();
    }

    /**
     * The consumer is never invoked, because there are no projections to iterate.
     */
    public <Cookie> void iterate(final BiConsumer<Projection, Cookie> consumer, final Cookie cookie) {

    }

    @Override
    public Projection lookup(@Nonnull CharSequence projection) {
        // Null for every name, so callers must handle an unknown projection even when the name is
        // valid.
        return null;
    }

    @Override
    public void updateRiskLimits(@Nonnull Projection projection, @Nonnull ObjectList<RiskTableCommand> commands) {
    }

    @Override
    public void resetPosition(@Nonnull Projection projection, boolean isDailyPositionResetOnly, long timestamp) {
    }

    @Override
    public void haltTrading(@Nonnull ProjectionPath path, int errorCode, CharSequence reason) {
    }

    @Override
    public void resumeTrading(@Nonnull ProjectionPath path) {
    }

    @Override
    public boolean isTradingHalted(@Nonnull ProjectionPath path) {
        // Always false, even right after haltTrading on the same path, because the halt is
        // dropped.
        return false;
    }

    @Override
    public CharSequence getTradingHaltedReason(@Nonnull ProjectionPath path) {
        // Null because no halt is ever recorded.
        return null;
    }

    @Override
    public void onInit() {
    }

    @Override
    public void onLive() {
    }

    public <Cookie> void visit(@Nonnull BiConsumer<Position, Cookie> consumer, final Cookie cookie) {

    }

    @Override
    public void visit(final Consumer<RiskRule> consumer) {

    }

    @Override
    public <Cookie> void visit(@Nonnull Projection projection,
                               final ObjectList<RiskCondition> selector,
                               @Nonnull BiConsumer<Position, Cookie> consumer,
                               final Cookie cookie) {

    }

    @Override
    public void visit(@Nonnull Projection projection,
                      final BiConsumer<ObjectList<RiskCondition>, ObjectList<RiskLimit>> riskTableConsumer) {

    }

    /**
     * Nothing is checked and the observer is not notified, so every request passes risk unchanged.
     */
    @Override
    public void onNewOrderRequest(@Nonnull RiskOrder order, @Nonnull OrderNewRequest request, final RiskObserver observer) {
    }

    @Override
    public void onCancelOrderRequest(@Nonnull RiskOrder order, @Nonnull OrderCancelRequest request, RiskObserver observer) {
    }

    @Override
    public void onReplaceOrderRequest(@Nonnull RiskOrder order, @Nonnull OrderReplaceRequest request, RiskObserver observer) {
    }

    /**
     * Fills and other events are not counted, so no position is kept.
     */
    @Override
    public void onOrderEvent(@Nonnull RiskOrder orderState, @Nonnull OrderEvent event, @Nonnull OrderState previousState, RiskObserver observer) {

    }

    /**
     * Both relative and absolute adjustments are ignored, and later position visits still yield
     * nothing.
     */
    @Override
    public void adjustPosition(@Nonnull ProjectionPath path, boolean isRelativeAdjustment, long size, long averageCost, long realizedPnL) {

    }

}
