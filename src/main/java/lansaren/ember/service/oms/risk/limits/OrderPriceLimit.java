/*
 * Checks the order price against the instrument's market price under the MaxPriceDifference limit.
 * AbstractOrderPriceLimit does the comparison and calls the hooks here for the reference price and
 * the two rejection messages.
 */
package lansaren.ember.service.oms.risk.limits;

import com.epam.deltix.dfp.Decimal;

import lansaren.ember.message.trade.OrderEntryRequest;
import lansaren.ember.message.trade.Side;
import lansaren.ember.service.data.InstrumentInfo;

public final class OrderPriceLimit extends AbstractOrderPriceLimit {

    public OrderPriceLimit() {
        super("Order Price Limit", LimitDefinitions.MaxPriceDifference);
    }

    public OrderPriceLimit(double limit) {
        super("Order Price Limit", LimitDefinitions.MaxPriceDifference, limit);
    }

    @Override
    protected long getReferencePrice(InstrumentInfo instrument, OrderEntryRequest request) {
        // Passes true for BUY and false for any other side, so the market price used depends on
        // the order side.
        return instrument.getMarketPrice(request.getSide() == Side.BUY);
    }

    @Override
    protected CharSequence formatPriceUnknownMessage(final CharSequence symbol) {
        return getCleanBuffer()
                .append("Order cannot be validated - market price is unknown for instrument \"")
                .append(symbol)
                .append('"');
    }

    @Override
    protected CharSequence formatPriceTooFarMessage(@Decimal final long orderPrice, @Decimal final long instrumentPrice) {
        return getCleanBuffer()
                .append("Order price ")
                .appendDecimal64(orderPrice)
                .append(" is too far from market price ")
                .appendDecimal64(instrumentPrice);
    }

}
