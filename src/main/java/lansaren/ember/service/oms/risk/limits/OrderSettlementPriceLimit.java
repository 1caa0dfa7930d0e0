/*
 * Checks an order's price against the instrument's settlement price by supplying that price as the
 * reference to AbstractOrderPriceLimit, along with this rule's name, the limit key
 * "MaxSettlementPriceDifference" and the two breach messages.
 */
package lansaren.ember.service.oms.risk.limits;

import com.epam.deltix.dfp.Decimal;

import lansaren.ember.message.trade.OrderEntryRequest;
import lansaren.ember.service.data.InstrumentInfo;

/**
 * A risk rule that checks that order price does not deviate too much from the instrument's settlement price.
 */
@SuppressWarnings("WeakerAccess")
public final class OrderSettlementPriceLimit extends AbstractOrderPriceLimit {

    public OrderSettlementPriceLimit() {
        super("Order Settlement Price Limit", "MaxSettlementPriceDifference");
    }

    /**
     * Package-private constructor that passes the maximum difference straight to the base class,
     * so no RiskLimits lookup is needed.
     */
    OrderSettlementPriceLimit(double maxSettlementPriceDifference) {
        super("Order Settlement Price Limit", "MaxSettlementPriceDifference", maxSettlementPriceDifference);
    }

    /**
     * The request is ignored, so buys and sells are compared against the same settlement price.
     */
    @Override
    protected @Decimal long getReferencePrice(InstrumentInfo instrument, OrderEntryRequest request) {
        return instrument.getSettlementPrice();
    }

    @Override
    protected CharSequence formatPriceUnknownMessage(CharSequence symbol) {
        return getCleanBuffer().append("Order cannot be validated - settlement price is unknown for instrument \"").append(symbol).append('"');
    }

    /**
     * Both prices are Decimal64 values and are printed with appendDecimal64.
     */
    @Override
    protected CharSequence formatPriceTooFarMessage(@Decimal long orderPrice, @Decimal long referencePrice) {
        return getCleanBuffer().append("Order price ").appendDecimal64(orderPrice).append(" is too far from settlement price ").appendDecimal64(referencePrice);
    }
}
