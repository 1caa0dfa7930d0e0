/*
 * Holds risk rules and positions built from a list of risk table definitions, and routes order
 * requests and events to the matching rule groups in a RiskRulesTree. Each message kind is copied
 * into its own reused handler, which the tree then applies to every group that matches the order.
 * A halt at root level is held here as a reason string, while halts on deeper paths are stored in
 * the tree. Once live, a Calendar holding the daily reset time is moved forward one day per timer
 * firing, and each firing sends a global daily reset request through the context. A global daily
 * reset then runs onDailyReset on daily rules and prunes positions keyed by past settlement dates.
 */
package lansaren.ember.service.oms.risk;

import com.epam.deltix.dfp.Decimal;

import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.anvil.util.parser.DateParser;
import lansaren.anvil.util.timer.TimerCallback;
import lansaren.ember.message.risk.ProjectionKey;
import lansaren.ember.message.risk.RiskCondition;
import lansaren.ember.message.risk.RiskLimit;
import lansaren.ember.message.risk.RiskTableCommand;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.oms.MutablePositionResetRequest;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.oms.position.InvalidLimitUpdateException;
import lansaren.ember.service.oms.position.PositionFactory;
import lansaren.ember.service.oms.position.Projection;
import lansaren.ember.service.oms.position.ProjectionPath;
import lansaren.ember.service.oms.risk.api.DailyRiskRule;
import lansaren.ember.service.oms.risk.api.LansarenRiskCodes;
import lansaren.ember.service.oms.risk.api.NullableProjections;
import lansaren.ember.service.oms.risk.api.Position;
import lansaren.ember.service.oms.risk.api.PositionResetRequestHandler;
import lansaren.ember.service.oms.risk.api.ProjectionValueDefinitionFactory;
import lansaren.ember.service.oms.risk.api.RiskManagerContext;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskOrder;
import lansaren.ember.service.oms.risk.api.RiskRule;
import lansaren.ember.service.oms.risk.api.RiskRuleGroup;
import lansaren.ember.service.oms.risk.api.RiskTableDefinition;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.gflog.LogLevel;
import lansaren.util.collections.generated.ObjectList;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class RiskPositionManager implements RiskManager {
    private static final Log LOG = LogFactory.getLog(RiskPositionManager.class);
    private static final Log RISK_LOG = LogFactory.getLog(RISK_LOGGER_NAME);

    @Nonnull
    private final RiskRulesTree riskRules;
    /**
     * True when no definitions were given; order requests and events then return at once without
     * reaching the tree, after the root halt check where one applies.
     */
    private final boolean noRiskRules;
    @Nullable
    private final Calendar dailyPositionsResetTime;

    /**
     * Timestamp of the last daily reset run here. Long.MIN_VALUE means none has run, so onLive
     * finds every configured reset time later than it and asks for a catch-up reset.
     */
    @Timestamp
    private long lastPerformedPositionsResetTime = Long.MIN_VALUE;

    // Command handlers
    private final NewOrderHandler newOrderHandler = new NewOrderHandler();
    /**
     * Each handler is one instance reused for every message of its kind; setParameters overwrites
     * its fields before each visit, so a message's state lives only until the next call.
     */
    private final ReplaceOrderHandler replaceOrderHandler = new ReplaceOrderHandler();
    private final CancelOrderHandler cancelOrderHandler = new CancelOrderHandler();
    private final OrderEventHandler orderEventHandler = new OrderEventHandler();

    /**
     * Reused visitors; the target consumer is swapped in right before each traversal.
     */
    private final PositionVisitor positionVisitor = new PositionVisitor();
    private final RiskRuleVisitor riskRuleVisitor = new RiskRuleVisitor();

    /**
     * The subset of riskProjections for which isPositionProjection holds, kept in definition
     * order.
     */
    private final List<Projection> positionProjections;
    private final List<Projection> riskProjections;

    /**
     * Set by onLive. Until then halt and resume changes are not logged, and daily resets log at
     * TRACE instead of INFO.
     */
    private boolean isLive;
    /**
     * Reason for a root-level halt; null means trading is not halted at root.
     */
    private String tradingHaltCause;

    /**
     * Set in onLive to the context when it also implements PositionResetRequestHandler, otherwise
     * null; while null, sendPositionResetRequestToEmber does nothing.
     */
    private PositionResetRequestHandler ember;

    private final RiskManagerContext riskContext;

    public RiskPositionManager(List<RiskTableDefinition> definitions,
                               NullableProjections nullableProjections,
                               boolean rejectUnmatchedOrders,
                               @Nullable String dailyPositionsResetTime,
                               @Nullable TimeZone timeZone,
                               @Nonnull PositionFactory positionFactory,
                               @Nonnull RiskManagerContext riskContext,
                               @Nonnull ProjectionValueDefinitionFactory projectionValueFactory) {
        // The case tables combine the definitions with nullable projections and the
        // unmatched-order flag, and are handed to the tree as its source of limits.
        final RiskCaseTables limitsTables = new RiskCaseTables(definitions, nullableProjections, rejectUnmatchedOrders);
        this.noRiskRules = definitions.isEmpty();
        this.riskContext = riskContext;
        this.riskRules = new RiskRulesTree(limitsTables, positionFactory, riskContext, projectionValueFactory);
        // One projection per definition, in the same order; duplicates are kept.
        this.riskProjections = definitions.stream().map(RiskTableDefinition::getProjection).collect(Collectors.toList());
        this.positionProjections = this.riskProjections.stream().filter(Projection::isPositionProjection).collect(Collectors.toList());
        // The reset time is fixed against the wall clock at construction, not at onLive.
        this.dailyPositionsResetTime = initializeDailyPositionReset(dailyPositionsResetTime, timeZone);
    }

    public List<Projection> getPositionProjections() {
        return this.positionProjections;
    }

    @Override
    public List<Projection> getRiskProjections() {
        return riskProjections;
    }

    /**
     * The cookie is passed unchanged to each consumer call.
     */
    public <Cookie> void iterate(BiConsumer<Projection, Cookie> consumer, Cookie cookie) {
        riskRules.iterate(consumer, cookie);
    }

    @Override
    public Projection lookup(@Nonnull CharSequence projection) {
        return riskRules.lookup(projection);
    }

    @Override
    public void updateRiskLimits(Projection projection, ObjectList<RiskTableCommand> commands) throws InvalidLimitUpdateException {
        riskRules.updateRiskLimits(projection, commands);
    }

    @Override
    public void adjustPosition(ProjectionPath path,
                               boolean isRelativeAdjustment,
                               @Decimal long size,
                               @Decimal long averageCost,
                               @Decimal long realizedPnL) {
        // Success or failure is only logged; no exception reaches the caller.
        if (riskRules.adjustPosition(path, isRelativeAdjustment, size, averageCost, realizedPnL)) {
            LOG.info("Adjusted position %s ").with(path);
        } else {
            LOG.error("Error adjusting position %s ").with(path);
        }
    }

    @Override
    public void resetPosition(Projection projection, boolean isDailyPositionResetOnly, @Timestamp long timestamp) {
        // A null or empty projection selects the global case; within it only the daily form leads
        // to resetDailyPositionNow.
        if (projection == null || projection.size() == 0) {
            if (isDailyPositionResetOnly) {
                resetDailyPositionNow(timestamp);
            } else {
                LOG.warn("Reset of all time positions is not yet implemented");
            }
        } else {
            LOG.warn("Per-projection reset of positions is not yet implemented");
        }
    }

    /**
     * Scratch list used by removeOlderSettlementDates; it is cleared before and after each use.
     */
    private final List<CharSequence> datesToRemove = new ArrayList<>();

    void resetDailyPositionNow(@Timestamp long endOfDayTimestamp) {
        LOG.log(isLive ? LogLevel.INFO : LogLevel.TRACE, "Resetting daily positions");

        // Recorded before the rules are touched, so onLive later compares against this value to
        // decide whether a reset was missed.
        lastPerformedPositionsResetTime = endOfDayTimestamp;

        // Every group is visited and onDailyReset runs only on rules that are DailyRiskRule; other
        // rules keep their state.
        riskRules.visitRiskRules(onDailyRiskGroupReset);

        // Pruning follows the rule reset, using the same end-of-day timestamp as the cut-off.
        removeOlderSettlementDates(endOfDayTimestamp);
    }

    private void removeOlderSettlementDates(@Timestamp long endOfDayTimestamp) {
        datesToRemove.clear(); // reuse between calls
        // Dates are pruned only when a daily reset time is set, because its time zone is needed to
        // place each date in time.
        if (dailyPositionsResetTime != null) {
            riskRules.visitAll(ProjectionKey.SettlementDate, settlementDate -> {
                assert settlementDate != null;
                // Settlement date values held as the text "NULL" are never pruned.
                if (!CharSequenceUtil.equals(settlementDate, "NULL")) {
                    long settlementTimestamp = DateParser.parseDateISO(settlementDate, 0);
                    // convert to UTC
                    settlementTimestamp -= dailyPositionsResetTime.getTimeZone().getOffset(settlementTimestamp);
                    // A date is old when its shifted start is before the cut-off: a reset at 17:00
                    // on the 5th removes the 5th and earlier and keeps the 6th. The contains check
                    // keeps each date once even when many projections share it.
                    if (settlementTimestamp < endOfDayTimestamp && !datesToRemove.contains(settlementDate)) {
                        datesToRemove.add(settlementDate);
                    }
                }
            });
        }
        // Removal runs only after visitAll has finished, so the tree is not changed while it is
        // being walked.
        for (CharSequence dateToRemove : datesToRemove) {
            LOG.info("Removing position footprint of settlement date %s").with(dateToRemove);
            riskRules.removeAll(ProjectionKey.SettlementDate, dateToRemove);
        }
        datesToRemove.clear();
    }

    @Override
    public void haltTrading(@Nonnull ProjectionPath path, int errorCode, @Nonnull CharSequence reason) {
        // A null reason is replaced, so a root halt always leaves tradingHaltCause non-null and
        // isTradingHalted(ROOT) true.
        if (reason == null) {
            reason = "Unknown reason";
        }

        // Root halts stay in this class and never reach the tree; all other paths are delegated to
        // it.
        if (ProjectionPath.isRoot(path)) {
            this.tradingHaltCause = String.valueOf(reason);
            if (isLive) {
                RISK_LOG.warn("Trading is halted at root level (Reason: %s)").with(reason);
            }
        } else {
            riskRules.haltTrading(path, reason);
            if (isLive) {
                RISK_LOG.warn("Trading is halted at projection path %s (Reason: %s)").with(path).with(reason);
            }
        }
    }

    @Override
    public void resumeTrading(@Nonnull ProjectionPath path) {
        // Clearing the root reason leaves any halts on sub-paths in the tree in place.
        if (ProjectionPath.isRoot(path)) {
            this.tradingHaltCause = null;
            if (isLive) {
                RISK_LOG.warn("Trading resumed at root level");
            }
        } else {
            riskRules.resumeTrading(path);
            if (isLive) {
                RISK_LOG.warn("Trading resumed at projection path %s").with(path);
            }
        }
    }

    private boolean isGlobalTradingHalted() {
        return tradingHaltCause != null;
    }

    @Override
    public boolean isTradingHalted(@Nonnull ProjectionPath path) {
        // Root queries read only the local field; halts on sub-paths do not make the root report
        // halted.
        return ProjectionPath.isRoot(path) ? this.tradingHaltCause != null : riskRules.isTradingHalted(path);
    }

    @Override
    public CharSequence getTradingHaltedReason(@Nonnull ProjectionPath path) {
        return ProjectionPath.isRoot(path) ? this.tradingHaltCause : riskRules.getTradingHaltedReason(path);
    }

    @Override
    public void visit(Projection projection, BiConsumer<ObjectList<RiskCondition>, ObjectList<RiskLimit>> riskTableConsumer) {
        riskRules.visitRiskLimits(projection, riskTableConsumer);
    }

    @Override
    public <Cookie> void visit(@Nonnull Projection projection, ObjectList<RiskCondition> selector, @Nonnull BiConsumer<Position, Cookie> consumer, Cookie cookie) {
        // A null selector means no filter, and the check loop runs zero times.
        int cnt = selector == null ? 0 : selector.size();

        for (int i = 0; i < cnt; i++) {
            // Every selector key must belong to the projection, or the visit is refused before any
            // position is read.
            if (!projection.contains(selector.get(i).getProjectionKey()))
                throw new IllegalArgumentException("Projection does not contain selector projection " + selector.get(i).getProjectionKey());
        }

        // The shared visitor is re-pointed at this consumer, so a visit started from inside the
        // consumer would replace the outer visit's consumer and cookie.
        positionVisitor.setPositionConsumer(consumer, cookie);
        riskRules.visitRiskRules(projection, selector, positionVisitor);
    }

    public <Cookie> void visit(@Nonnull BiConsumer<Position, Cookie> consumer,
                               @Nullable Cookie cookie) {
        positionVisitor.setPositionConsumer(consumer, cookie);
        riskRules.visitRiskRules(positionVisitor);
    }

    @Override
    public void visit(Consumer<RiskRule> consumer) {
        // Same reuse as the position visitor: the consumer is stored in the shared visitor before
        // the walk.
        riskRuleVisitor.setConsumer(consumer);
        riskRules.visitRiskRules(riskRuleVisitor);
    }

    @Override
    public void onInit() {
        riskRules.onInit();
    }

    @Override
    public void onLive() {
        riskRules.onLive();

        this.isLive = true;
        // Reset requests can only be sent once live, since this is the only place ember is set.
        this.ember = (riskContext instanceof PositionResetRequestHandler) ? (PositionResetRequestHandler) riskContext : null;

        if (dailyPositionsResetTime != null) {
            // At this point the Calendar still holds the latest past reset time chosen in the
            // constructor.
            long previousEndOfDayTime = dailyPositionsResetTime.getTimeInMillis();
            // Example: reset time 17:00, started at 10:00 with no reset run yet; the Calendar
            // holds yesterday 17:00 and the last reset is Long.MIN_VALUE, so a catch-up request
            // for yesterday 17:00 is sent.
            if (lastPerformedPositionsResetTime < previousEndOfDayTime) {
                // We missed reset
                sendPositionResetRequestToEmber(previousEndOfDayTime);
            }
            // Scheduling happens after the catch-up check, because it advances the Calendar by one
            // day.
            scheduleDailyPositionReset(riskContext);
        }
    }

    /**
     * Built once so every scheduling passes the same callback object.
     */
    private final TimerCallback<Void> onDailyAllPositionsResetCallback = (currentTime, cookie) -> onDailyAllPositionsResetCallback(currentTime, cookie);

    private final Consumer<RiskRuleGroup> onDailyRiskGroupReset = this::onDailyRiskGroupReset;
    private final Consumer<RiskRule> onDailyRiskReset = this::onDailyRiskReset;


    /**
     * Returns null when no time text is given. Example: "17:00" with the clock at 10:00 gives
     * yesterday at 17:00; at 18:00 it gives today at 17:00. LocalTime.parse throws on text it
     * cannot parse.
     */
    private static Calendar initializeDailyPositionReset(@Nullable String dailyPositionsResetTime, @Nullable TimeZone timeZone) {
        if (CharSequenceUtil.isEmptyOrNull(dailyPositionsResetTime)) {
            return null;
        }

        LocalTime dailyPositionsResetLocalTime = CharSequenceUtil.isEmptyOrNull(dailyPositionsResetTime) ? LocalTime.of(0, 0, 0)
                : LocalTime.parse(dailyPositionsResetTime);

        // Most recent daily positions reset time
        Calendar result = Calendar.getInstance(timeZone != null ? timeZone : TimeZone.getDefault());
        result.set(Calendar.HOUR_OF_DAY, dailyPositionsResetLocalTime.getHour());
        result.set(Calendar.MINUTE, dailyPositionsResetLocalTime.getMinute());
        result.set(Calendar.SECOND, dailyPositionsResetLocalTime.getSecond());
        result.set(Calendar.MILLISECOND, 0);

        if (result.getTimeInMillis() > System.currentTimeMillis()) {
            // This time is in future. Use the previous day's reset time
            result.add(Calendar.DATE, -1);
        }

        return result;
    }

    private void scheduleDailyPositionReset(RiskManagerContext context) {
        assert isLive;
        assert dailyPositionsResetTime != null;

        // Moves the stored time from the latest past reset to the next one, then arms the timer
        // for that instant; each call advances a further day.
        dailyPositionsResetTime.add(Calendar.DATE, 1);
        context.getTimer().schedule(dailyPositionsResetTime.getTimeInMillis(), onDailyAllPositionsResetCallback, null);
    }

    /**
     * One request object reused for every send; its fields are set anew each time.
     */
    private final MutablePositionResetRequest positionResetRequest = new MutablePositionResetRequest();

    @Timestamp
    private long onDailyAllPositionsResetCallback(@Timestamp long currentTime, Void cookie) {

        assert isLive : "only leader resets daily positions in live mode";
        assert dailyPositionsResetTime != null;
        // The request carries the time the timer fired, not the nominal scheduled instant.
        sendPositionResetRequestToEmber(currentTime);
        // Advances the shared Calendar by one more day; the millis returned are that next reset
        // time.
        dailyPositionsResetTime.add(Calendar.DATE, 1);

        return dailyPositionsResetTime.getTimeInMillis();
    }

    private void sendPositionResetRequestToEmber(@Timestamp long endOfDayTimestamp) {
        if (ember != null) {
            positionResetRequest.setTimestamp(endOfDayTimestamp);
            // A null projection with the daily flag is the global daily form that resetPosition
            // routes to resetDailyPositionNow.
            positionResetRequest.setProjection(null); // means all projections
            positionResetRequest.setDaily(true); // daily position reset
            ember.onPositionResetRequest(positionResetRequest);
        }
    }

    private void onDailyRiskGroupReset(RiskRuleGroup riskRuleGroup) {
        riskRuleGroup.visit(onDailyRiskReset);
    }

    /**
     * Rules of any other type ignore the daily reset.
     */
    private void onDailyRiskReset(RiskRule riskRule) {
        if (riskRule instanceof DailyRiskRule) {
            ((DailyRiskRule) riskRule).onDailyReset();
        }
    }

    // --------------------
    // Order events routing
    // --------------------

    @Override
    public void onNewOrderRequest(RiskOrder order, OrderNewRequest request, @Nullable RiskObserver observer) {
        // The breach is reported but the request still goes on to the rules; with a null observer
        // a root halt has no effect on the request here.
        if (isGlobalTradingHalted() && observer != null) {
            observer.onBreach(ProjectionPath.ROOT, "TradingIsHalted", LansarenRiskCodes.TRADING_IS_HALTED.ordinal(), "Trading is HALTED");
        }
        if (noRiskRules) {
            return;
        }
        newOrderHandler.setParameters(order, request, observer);
        riskRules.visitRiskRules(order, newOrderHandler);
    }

    @Override
    public void onReplaceOrderRequest(RiskOrder order, OrderReplaceRequest request, @Nullable RiskObserver observer) {
        // Same root halt handling as for new orders: report a breach and continue to the rules.
        if (isGlobalTradingHalted() && observer != null) {
            observer.onBreach(ProjectionPath.ROOT, "TradingIsHalted", LansarenRiskCodes.TRADING_IS_HALTED.ordinal(), "Trading is HALTED");
        }
        if (noRiskRules) {
            return;
        }
        replaceOrderHandler.setParameters(order, request, observer);
        riskRules.visitRiskRules(order, replaceOrderHandler);
    }

    @Override
    public void onCancelOrderRequest(RiskOrder order, OrderCancelRequest request, @Nullable RiskObserver observer) {
        // Cancel requests and order events have no halt check, so they reach the rules even while
        // trading is halted at root.
        if (noRiskRules) {
            return;
        }
        cancelOrderHandler.setParameters(order, request, observer);
        riskRules.visitRiskRules(order, cancelOrderHandler);
    }

    @Override
    public void onOrderEvent(RiskOrder order, OrderEvent event, OrderState previousState, @Nullable RiskObserver observer) {
        if (noRiskRules) {
            return;
        }
        // The event and the state before it are both given to each group.
        orderEventHandler.setParameters(order, event, previousState, observer);
        riskRules.visitRiskRules(order, orderEventHandler);
        // Runs after every matching group has seen the event, and also when a group threw, since
        // those errors are caught in the handler.
        order.setPositionTotals();
    }

    // ---------------
    // Order handlers
    // ---------------

    private static abstract class OrderMessageHandler implements Consumer<RiskRuleGroup> {
        /**
         * Shared by all order handlers; counter counts the groups visited since the last
         * setParameters call.
         */
        protected RiskOrder order;
        protected RiskObserver observer;
        protected int counter;

        void setParameters(@Nonnull RiskOrder order,
                           @Nullable RiskObserver observer) {
            this.order = order;
            this.observer = observer;
            // Resetting here makes the count cover only the current visit.
            this.counter = 0;
        }

        @Override
        public void accept(RiskRuleGroup riskRule) {
            counter++;
        }

        /**
         * Number of groups this handler was applied to during the last visit.
         */
        public int getRulesCounted() {
            return counter;
        }
    }

    private static class NewOrderHandler extends OrderMessageHandler {
        private OrderNewRequest request;

        void setParameters(RiskOrder order, OrderNewRequest request, @Nullable RiskObserver observer) {
            setParameters(order, observer);
            this.request = request;
        }

        @Override
        public void accept(RiskRuleGroup riskRule) {
            // The base call counts the group before the request is handed to it.
            super.accept(riskRule);
            riskRule.onNewOrderRequest(order, request, observer);
        }
    }

    private static class ReplaceOrderHandler extends OrderMessageHandler {
        private OrderReplaceRequest request;

        public void setParameters(RiskOrder order, OrderReplaceRequest request, @Nullable RiskObserver observer) {
            setParameters(order, observer);
            this.request = request;
        }

        @Override
        public void accept(RiskRuleGroup riskRule) {
            super.accept(riskRule);
            riskRule.onReplaceOrderRequest(order, request, observer);
        }
    }

    private static class CancelOrderHandler extends OrderMessageHandler {
        private OrderCancelRequest request;

        public void setParameters(RiskOrder order, OrderCancelRequest request, @Nullable RiskObserver observer) {
            setParameters(order, observer);
            this.request = request;
        }

        @Override
        public void accept(RiskRuleGroup riskRule) {
            super.accept(riskRule);
            riskRule.onCancelOrderRequest(order, request, observer);
        }
    }

    private static class OrderEventHandler extends OrderMessageHandler {
        private OrderEvent event;
        private OrderState previousState;

        void setParameters(RiskOrder order, OrderEvent event, OrderState previousState, @Nullable RiskObserver observer) {
            setParameters(order, observer);
            this.event = event;
            this.previousState = previousState;
        }

        @Override
        public void accept(RiskRuleGroup riskRule) {
            super.accept(riskRule);
            // An exception from one group is logged and not rethrown, so it never leaves accept.
            try {
                riskRule.onOrderEvent(order, event, previousState, observer);
            } catch (Throwable e) {
                LOG.error("Error processing order event by risk rule %s (ignoring): %s").with(riskRule.getClass().getName()).with(e);
            }
        }
    }

    private static class PositionVisitor implements Consumer<RiskRuleGroup> {

        private BiConsumer<Position, Object> consumer;
        private Object cookie;

        <Cookie> void setPositionConsumer(BiConsumer<Position, Cookie> consumer, @Nullable Cookie cookie) {
            // Unchecked cast so one visitor can hold a consumer of any cookie type; the cookie
            // stored next to it is the one given with that consumer.
            this.consumer = (BiConsumer<Position, Object>) consumer;
            this.cookie = cookie;
        }

        @Override
        public void accept(RiskRuleGroup riskRuleGroup) {
            // Each group passes its own positions to the stored consumer along with the cookie.
            riskRuleGroup.visit(consumer, cookie);
        }
    }

    private static class RiskRuleVisitor implements Consumer<RiskRuleGroup> {

        private Consumer<RiskRule> consumer;

        void setConsumer(Consumer<RiskRule> consumer) {
            this.consumer = consumer;
        }

        @Override
        public void accept(RiskRuleGroup riskRuleGroup) {
            // Each group passes its own rules to the stored consumer.
            riskRuleGroup.visit(consumer);
        }
    }


}
