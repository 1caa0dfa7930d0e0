/*
 * Limits daily gross volume: the filled quantity since the last daily reset plus the remaining
 * quantity of the orders the rule holds as active. New orders join the active list before the
 * check, so their own quantity counts toward the total. Replaces are checked only when they raise
 * the quantity. Order events add trade quantities to the filled total and drop orders that are no
 * longer active. The limit is an integer where a negative value means none, held as a Decimal64
 * with NULL standing for unlimited.
 */
package lansaren.ember.service.oms.risk.limits;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.ember.message.trade.MultiLegReportingType;
import lansaren.ember.message.trade.OrderCancelRequest;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderTradeReportEvent;
import lansaren.ember.service.data.Order;
import lansaren.ember.service.data.OrderState;
import lansaren.ember.service.oms.risk.api.AbstractRiskRule;
import lansaren.ember.service.oms.risk.api.DailyRiskRule;
import lansaren.ember.service.oms.risk.api.LansarenRiskCodes;
import lansaren.ember.service.oms.risk.api.RiskLimits;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskOrder;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Limits the maximum trading volume per day.
 * Gross volume is the sum of filled lots and quantity of active orders.
 */
public class GrossDailyTradeVolumeLimit extends AbstractRiskRule implements DailyRiskRule {
    /**
     * Decimal64 NULL turns the check off.
     */
    @Decimal
    private long maxDailyTradeVolume;
    /**
     * Summed trade quantity, set back to zero by the daily reset.
     */
    @Decimal
    private long dailyFillsVolume;
    /**
     * Orders whose remaining quantity counts toward gross volume; lookups and removal scan the
     * list.
     */
    private final List<Order> activeOrders;

    public GrossDailyTradeVolumeLimit() {
        super("Gross Trade Volume");
        this.maxDailyTradeVolume = Decimal64Utils.NULL;
        this.dailyFillsVolume = Decimal64Utils.ZERO;
        this.activeOrders = new ArrayList<>(128);
    }

    @Override
    public void setLimits(RiskLimits riskLimits) {
        // A null limits object or a missing MaxDailyTradeVolume entry gives -1, which turns the
        // rule off.
        setMaxDailyTradeVolume(riskLimits == null ? -1 : riskLimits.getIntLimit("MaxDailyTradeVolume", -1));
    }

    public int getMaxDailyTradeVolume() {
        // The stored Decimal64 is narrowed back to int, and NULL reads as -1.
        return Decimal64Utils.isNull(maxDailyTradeVolume) ? -1 : (int) Decimal64Utils.toLong(maxDailyTradeVolume);
    }

    public void setMaxDailyTradeVolume(int maxDailyTradeVolume) {
        this.maxDailyTradeVolume = maxDailyTradeVolume < 0 ? Decimal64Utils.NULL : Decimal64Utils.fromLong(maxDailyTradeVolume);
    }

    public void onNewOrderRequest(@Nonnull RiskOrder order, @Nonnull OrderNewRequest request, RiskObserver observer) {
        // Added even when there is no observer or limit, so the list holds every new order the
        // rule sees.
        this.activeOrders.add(order);

        if (observer != null && !Decimal64Utils.isNull(this.maxDailyTradeVolume)) {
            long currentTradeVolume = calcCurrentTradeVolume();

            // A breach needs a total strictly above the limit; a total equal to the limit passes.
            if (Decimal64Utils.isLess(this.maxDailyTradeVolume, currentTradeVolume)) {
                observer.onBreach(getProjectionPath(), "MaxDailyTradeVolume",
                        LansarenRiskCodes.MAX_GROSS_TRADE_VOLUME.ordinal(), formatVolumeBreach(request.getQuantity(), currentTradeVolume));
            }
        }
    }

    public void onReplaceOrderRequest(@Nonnull RiskOrder order, @Nonnull OrderReplaceRequest request, RiskObserver observer) {
        assert this.activeOrders.contains(order);

        if (observer != null && !Decimal64Utils.isNull(this.maxDailyTradeVolume)) {
            long currentTradeVolume;
            // if new quantity is bigger than old quantity -> check
            if (Decimal64Utils.isGreater(request.getQuantity(), order.getWorkingQuantity())) {
                // Example: fills of 50, remaining quantity of 30 on active orders, working
                // quantity 10 and new quantity 25 give 50 + 30 + (25 - 10) = 95, which breaches a
                // limit of 90.
                currentTradeVolume = Decimal64Utils.add(calcCurrentTradeVolume(),
                        Decimal64Utils.subtract(request.getQuantity(), order.getWorkingQuantity()));
            } else {
                // otherwise -> lower quantity -> no check
                return;
            }

            if (Decimal64Utils.isLess(this.maxDailyTradeVolume, currentTradeVolume)) {
                observer.onBreach(getProjectionPath(), "MaxDailyTradeVolume",
                        LansarenRiskCodes.MAX_GROSS_TRADE_VOLUME.ordinal(), formatVolumeBreach(request.getQuantity(), currentTradeVolume));
            }
        }
    }

    @Decimal
    protected long calcCurrentTradeVolume() {
        long result = this.dailyFillsVolume;

        for (int i = 0, cnt = this.activeOrders.size(); i < cnt; i++) {
            result = Decimal64Utils.add(result, activeOrders.get(i).getRemainingQuantity());
        }

        return result;
    }

    /**
     * A cancel request changes nothing here. The order leaves the list only when an order event
     * shows it inactive.
     */
    public void onCancelOrderRequest(@Nonnull RiskOrder order, @Nonnull OrderCancelRequest request, RiskObserver observer) {
    }

    public void onOrderEvent(@Nonnull RiskOrder order, @Nonnull OrderEvent event, OrderState previousState, RiskObserver observer) {
        // Runs whether or not an observer is given, so fills are counted for every order event
        // seen.
        if (event instanceof OrderTradeReportEvent) {
            OrderTradeReportEvent tradeEvent = (OrderTradeReportEvent) event;
            // Reports for an individual leg are left out of the total; every other trade report
            // adds its trade quantity.
            if (tradeEvent.getMultiLegReportingType() != MultiLegReportingType.INDIVIDUAL_LEG_SECURITY) {
                this.dailyFillsVolume = Decimal64Utils.add(this.dailyFillsVolume, tradeEvent.getTradeQuantity());
            }
        }

        if (!order.isActive()) {
            // List.remove matches by equals and removes a single entry.
            this.activeOrders.remove(order);
        }
    }

    @Override
    public void onDailyReset() {
        // The active order list is kept across the reset, so open orders still count on the new
        // day.
        this.dailyFillsVolume = Decimal64Utils.ZERO;
    }

    private CharSequence formatVolumeBreach(@Decimal long requestQuantity, @Decimal long currentTradeVolume) {
        // The message shows the requested quantity, the projected volume and the limit, e.g.
        // ending in "95 > 90".
        return getCleanBuffer().
                append("Order quantity ").appendDecimal64(requestQuantity).
                append(" could exceed MAX GROSS trading volume: ").appendDecimal64(currentTradeVolume).
                append(" > ").appendDecimal64(this.maxDailyTradeVolume);
    }
}
