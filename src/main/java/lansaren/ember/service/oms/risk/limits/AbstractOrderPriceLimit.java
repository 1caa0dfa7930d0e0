/*
 * Checks the limit price of limit and stop-limit entry requests against a reference price supplied
 * by the subclass. A breach is reported when the relative gap exceeds a configured fraction. The
 * allowance is stored as a Decimal64 and is set either directly or from RiskLimits under the name
 * given at construction. A missing, NaN or negative allowance turns the check off. New and replace
 * requests share one validation path, and subclasses supply the reference price and both breach
 * messages.
 */
package lansaren.ember.service.oms.risk.limits;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.ember.message.trade.OrderEntryRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.service.data.InstrumentInfo;
import lansaren.ember.service.oms.risk.api.AbstractRiskRule;
import lansaren.ember.service.oms.risk.api.LansarenRiskCodes;
import lansaren.ember.service.oms.risk.api.RiskLimits;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskOrder;

/** Base risk rule that fails if the price of an entry request is too far from the market price. */
abstract class AbstractOrderPriceLimit extends AbstractRiskRule {
    /**
     * Decimal64 NULL means no limit. Any other value is a fraction of the reference price, e.g.
     * 0.05 allows a 5% gap.
     */
    @Decimal
    private long maxPriceDifference;
    /**
     * Key looked up in RiskLimits and reported with each breach.
     */
    private final String limitName;

    public AbstractOrderPriceLimit(String id, String limitName) {
        // NaN leaves the rule off until a limit is set.
        this(id, limitName, Double.NaN);
    }

    public AbstractOrderPriceLimit(String id, String limitName, double maxPriceDifference) {
        super(id);
        this.limitName = limitName;
        setMaxPriceDifference(maxPriceDifference);
    }

    @Override
    public final void setLimits(RiskLimits riskLimits) {
        // A null limits object and an absent entry both give NaN, which turns the check off.
        setMaxPriceDifference(riskLimits == null ? Double.NaN : riskLimits.getDoubleLimit(limitName, Double.NaN));
    }

    public final double getMaxPriceDifference() {
        return Decimal64Utils.toDouble(maxPriceDifference);
    }

    public final void setMaxPriceDifference(double priceAllowance) {
        // Zero is kept as a real limit, so any price that differs from the reference breaches.
        if (Double.isNaN(priceAllowance) || priceAllowance < 0)
            this.maxPriceDifference = Decimal64Utils.NULL;
        else
            this.maxPriceDifference = Decimal64Utils.fromDouble(priceAllowance);
    }

    public final void onNewOrderRequest(RiskOrder orderState, OrderNewRequest request, RiskObserver observer) {
        validatePrice(orderState.getInstrument(), request, observer);
    }

    public final void onReplaceOrderRequest(RiskOrder orderState, OrderReplaceRequest request, RiskObserver observer) {
        validatePrice(orderState.getInstrument(), request, observer);
    }

    private void validatePrice(InstrumentInfo instrument, OrderEntryRequest request, RiskObserver observer) {
        // Market and stop orders carry no limit price and are not checked here.
        if (observer != null && !Decimal64Utils.isNull(this.maxPriceDifference) &&
                (request.getOrderType() == OrderType.LIMIT || request.getOrderType() == OrderType.STOP_LIMIT)) {
            assert request.hasLimitPrice();
            final long orderPrice = request.getLimitPrice();
            final long instrumentPrice = getReferencePrice(instrument, request);
            if (Decimal64Utils.isNull(instrumentPrice))
                // TODO: Maybe skip check, or fail every request if market prices are not available?
                observer.onBreach(getProjectionPath(), limitName, LansarenRiskCodes.ORDER_MARKET_PRICE_UNKNOWN.ordinal(),
                        formatPriceUnknownMessage(instrument.getSymbol()));

            // |orderPrice - instrumentPrice| / instrumentPrice > maxPriceDifference
            final long priceDifference = Decimal64Utils.divide(Decimal64Utils.abs(
                    Decimal64Utils.subtract(orderPrice, instrumentPrice)), instrumentPrice);
            // Example: order 105 against reference 100 gives |105 - 100| / 100 = 0.05. An
            // allowance of 0.04 breaches, while 0.05 does not, because only a strictly greater gap
            // counts.
            if (Decimal64Utils.isGreater(priceDifference, this.maxPriceDifference))
                observer.onBreach(getProjectionPath(), limitName, LansarenRiskCodes.ORDER_PRICE_TOO_FAR_FROM_MARKET.ordinal(),
                        formatPriceTooFarMessage(orderPrice, instrumentPrice));
        }
    }

    /** Retrieves the market price for the instrument and request. */
    @Decimal
    protected abstract long getReferencePrice(InstrumentInfo instrument, OrderEntryRequest request);

    /**
     * Both texts go straight to the observer as breach descriptions.
     */
    protected abstract CharSequence formatPriceUnknownMessage(CharSequence symbol);
    protected abstract CharSequence formatPriceTooFarMessage(@Decimal long orderPrice, @Decimal long instrumentPrice);
}
