/*
 * Gives the text value a risk order has under each projection key. Most keys return a text field
 * of the order as is; source, destination, exchange and currency are held as encoded numbers and
 * are decoded with AlphanumericCodec. Settlement dates are formatted through a cache owned by the
 * instance. Root symbol and instrument type go through protected helpers that subclasses can
 * override.
 */
package lansaren.ember.service.oms.risk;

import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.risk.ProjectionKey;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.service.oms.risk.api.ProjectionValueDefinition;
import lansaren.ember.service.oms.risk.api.RiskOrder;

import org.jetbrains.annotations.Nullable;

/**
 * Default implementation of ProjectionValueDefinition.
 * Maps standard projection types to RiskOrder fields.
 */
public class DefaultProjectionValueDefinition implements ProjectionValueDefinition {

    /**
     * Every settlement-date lookup on this instance goes through this one cache, which turns the
     * order's date value into the text returned as the projection value.
     */
    protected final SettlementDateTextCache datesFormatterCache = new SettlementDateTextCache();

    @Override
    @Nullable public CharSequence getProjectionValue(final ProjectionKey projectionKey, RiskOrder order) {

        // Any key without a case here throws UnsupportedOperationException, so a new ProjectionKey
        // constant needs a case here or in a subclass override.
        switch (projectionKey) {
            case Source:
                return AlphanumericCodec.decode(order.getSourceId());
            case Destination:
                return AlphanumericCodec.decode(order.getDestinationId());
            case Account:
                return order.getAccount();
            case Trader:
                return order.getTrader();
            case TraderGroup:
                return order.getTraderGroup();
            case Exchange:
                return AlphanumericCodec.decode(order.getExchangeId());
            case Symbol:
                return order.getSymbol();
            case Currency:
                return AlphanumericCodec.decode(order.getCurrency());
            case RootSymbol:
                return getRootSymbolProjection(order);
            case UserData:
                return order.getUserData();
            case ModuleKey:
                return order.getModuleKey();
            case PortfolioKey:
                return order.getPortfolioKey();
            case SettlementDate:
                return datesFormatterCache.get(order.getSettlementDate());
            case Party:
                return order.getParty();
            case ClearingBroker:
                return order.getClearingBroker();
            case ClearingAccount:
                return order.getClearingAccount();
            case InstrumentType:
                return getInstrumentTypeProjection(order);
            default:
                throw new UnsupportedOperationException(projectionKey + " projection is not supported");
        }
    }


    @Nullable
    protected String getInstrumentTypeProjection(RiskOrder order) {
        // An order without an instrument type yields null, not a text value.
        final InstrumentType instType = order.getInstrumentType();
        if (instType != null) {
            return instType.name();
        }
        return null;
    }

    @Nullable
    protected CharSequence getRootSymbolProjection(RiskOrder order) {

        // Only futures with a non-null instrument have a root symbol. For example, an equity
        // order, or a future whose instrument is not set, yields null.
        if (order.getInstrumentType() == InstrumentType.FUTURE && order.getInstrument() != null) {

            return order.getInstrument().getRootSymbol();
        }
        return null;
    }

}
