/*
 * Reports a breach when a new or replacement order's quantity is strictly greater than a
 * configured maximum. A negative maximum turns the check off. setLimits reads the maximum from
 * RiskLimits, and both order callbacks share one validation path that reports to the observer.
 */
package lansaren.ember.service.oms.risk.limits;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.ember.message.trade.OrderEntryRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.service.oms.risk.api.AbstractRiskRule;
import lansaren.ember.service.oms.risk.api.LansarenRiskCodes;
import lansaren.ember.service.oms.risk.api.RiskLimits;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskOrder;

/**
 * A risk rule that checks that order quantity does not exceed the configured limit.
 */
public final class OrderSizeLimit extends AbstractRiskRule {

    /**
     * Stored as Decimal64 even when negative; the separate unlimited flag, not this value, decides
     * whether the check runs.
     */
    @Decimal
    private long maxOrderSize;
    private boolean unlimited = true;

    public OrderSizeLimit() {
        this(-1);
    }

    public OrderSizeLimit(double maxOrderSize) {
        super("Order Size Limit");
        setMaxOrderSize(maxOrderSize);
    }

    @Override
    public void setLimits(RiskLimits limits) {
        // A null limits object or a missing "MaxOrderSize" key gives -1, which disables the check.
        setMaxOrderSize(limits == null ? -1 : limits.getDoubleLimit("MaxOrderSize", -1));
    }

    public long getMaxOrderSize() {
        return Decimal64Utils.toLong(maxOrderSize);
    }

    /**
     * The flag comes from the raw double, so a maximum of 0 is a real limit: any positive quantity
     * breaches it.
     */
    public void setMaxOrderSize(double maxOrderSize) {
        this.maxOrderSize = Decimal64Utils.fromDouble(maxOrderSize);
        this.unlimited = maxOrderSize < 0;
    }

    @Override
    public void onNewOrderRequest(RiskOrder order, OrderNewRequest request, RiskObserver observer) {
        validateQuantity(request, observer);
    }

    @Override
    public void onReplaceOrderRequest(RiskOrder order, OrderReplaceRequest request, RiskObserver observer) {
        validateQuantity(request, observer);
    }

    private void validateQuantity(OrderEntryRequest request, RiskObserver observer) {
        // The comparison is strict: with a maximum of 100, a quantity of 100 passes and 150
        // breaches. Nothing is checked when the observer is null.
        if (observer != null && !unlimited && Decimal64Utils.isGreater(request.getQuantity(), maxOrderSize)) {
            observer.onBreach(getProjectionPath(), "MaxOrderSize", LansarenRiskCodes.MAX_ORDER_SIZE.ordinal(), formatMessage(request));
        }
    }

    private CharSequence formatMessage(OrderEntryRequest request) {
        return getCleanBuffer().append("Order size ").appendDecimal64(request.getQuantity()).append(" exceeds maximum ").appendDecimal64(maxOrderSize);
    }
}
