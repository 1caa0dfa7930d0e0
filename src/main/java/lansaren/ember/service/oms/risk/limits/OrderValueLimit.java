package lansaren.ember.service.oms.risk.limits;

import com.epam.deltix.dfp.Decimal;
import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.ember.message.trade.OrderEntryRequest;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.message.trade.Side;
import lansaren.ember.service.data.ExtendedInstrumentInfo;
import lansaren.ember.service.oms.risk.api.AbstractRiskRule;
import lansaren.ember.service.oms.risk.api.LansarenRiskCodes;
import lansaren.ember.service.oms.risk.api.RiskLimits;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskOrder;

import javax.annotation.Nonnull;

/**
 * A risk rule that constraints the "price tag" of one order (quantity * price).
 */
public class OrderValueLimit extends AbstractRiskRule {
    @Decimal
    private long maxOrderValue;

    /**
     * Constructs a rule with the default parameters:
     * no limitation is applied.
     */
    public OrderValueLimit() {
        // NaN stands for "no limit"; setMaxOrderValue turns it into a Decimal64 NULL.
        this(Double.NaN);
    }

    /**
     * Constructs a rule with the given parameters.
     * @param maxOrderValue  max value of the order (NaN - no limit).
     */
    public OrderValueLimit(double maxOrderValue) {
        super("Order Value Limit");
        setMaxOrderValue(maxOrderValue);
    }

    @Override
    public final void setLimits(RiskLimits limits) {
        setMaxOrderValue(limits == null ? Double.NaN : limits.getDoubleLimit("MaxOrderValue", Double.NaN));
    }
    public final double getMaxOrderValue() {
        return Decimal64Utils.toDouble(maxOrderValue);
    }

    /**
     * Updates the order value limit.
     *
     * @param maxOrderValue  max value of the order (NaN - no limit).
     */
    public final void setMaxOrderValue(double maxOrderValue) {
        // Both NaN and any negative value turn the limit off. Zero is kept as a real limit, which
        // flags any order with a positive value.
        if (Double.isNaN(maxOrderValue) || maxOrderValue < 0)
            this.maxOrderValue = Decimal64Utils.NULL;
        else
            this.maxOrderValue = Decimal64Utils.fromDouble(maxOrderValue);
    }

    @Override
    public final void onNewOrderRequest(RiskOrder orderState, @Nonnull OrderNewRequest request, RiskObserver observer) {
        validateOrderValue(orderState.getInstrument(), request, observer);
    }

    @Override
    public final void onReplaceOrderRequest(RiskOrder orderState, @Nonnull OrderReplaceRequest request, RiskObserver observer) {
        validateOrderValue(orderState.getInstrument(), request, observer);
    }

    /**
     * Validates if the resulted order value is within the limit or not.
     */
    private void validateOrderValue(ExtendedInstrumentInfo instrument, OrderEntryRequest request, RiskObserver observer) {
        // A NULL limit or a null observer means nothing is checked.
        if (observer == null || Decimal64Utils.isNull(maxOrderValue)) {
            return;
        }

        //
        // Either limit price from the request or current market price can be used
        // as a reference price for limit check
        //
        long orderPrice;
        if (request.hasLimitPrice()) {
            orderPrice = request.getLimitPrice();
        }
        else {
            // A market order is valued at the market price for its side, chosen by whether the
            // side is BUY.
            orderPrice = instrument.getMarketPrice(request.getSide() == Side.BUY);
        }

        // After this breach is reported, the method goes on with a NULL price, and the value check
        // below runs on it as well.
        if (Decimal64Utils.isNull(orderPrice)) {
            observer.onBreach(
                    getProjectionPath(),
                    "MaxOrderValue",
                    LansarenRiskCodes.ORDER_MARKET_PRICE_UNKNOWN.ordinal(),
                    formatPriceUnknownMessage(instrument.getSymbol())
            );
        }

        //
        // Check if the order value is too large, without taking into account how much such an order
        // can increase position.
        //
        long orderValue = Decimal64Utils.multiply(orderPrice, request.getQuantity());

        if (instrument.hasMultiplier()) {
            orderValue = Decimal64Utils.multiply(orderValue, instrument.getMultiplier());
        }

        // Is it too large?
        if (Decimal64Utils.isGreater(orderValue, maxOrderValue)) {
            observer.onBreach(
                    getProjectionPath(),
                    "MaxOrderValue",
                    LansarenRiskCodes.MAX_ORDER_VALUE.ordinal(),
                    formatOrderValueTooLargeMessage(orderValue)
            );
        }

    }

    private CharSequence formatPriceUnknownMessage(CharSequence symbol) {
        return getCleanBuffer().append("Order cannot be validated  price is unknown for instrument \"").append(symbol).append('"');
    }

    private CharSequence formatOrderValueTooLargeMessage(@Decimal long orderValue) {
        return getCleanBuffer().append("Order value ").appendDecimal64(orderValue).append(" exceeds limit ").appendDecimal64(maxOrderValue);
    }
}
