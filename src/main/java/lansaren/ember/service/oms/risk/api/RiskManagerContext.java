package lansaren.ember.service.oms.risk.api;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.anvil.util.timer.Timer;
import lansaren.ember.service.data.ExtendedInstrumentInfo;
import lansaren.ember.service.op.SecurityMetadataProvider;
import lansaren.ember.service.price.api.PricingService;

import java.util.function.BiPredicate;

/**
 * What the engine gives its risk manager and rules.
 */
public interface RiskManagerContext {

    /** True once the engine leads; rules report and schedule only then. */
    boolean isLive();

    Timer getTimer();

    EpochClock getClock();

    /** Halts trading at the path of a breach found outside a request (by a timer or an event); null until live. */
    RiskObserver getTradeHaltHandler();

    SecurityMetadataProvider<? extends ExtendedInstrumentInfo> getSecurityMetadataProvider();

    /** Market prices and currency rates for positions; null when the engine has no pricing service. */
    PricingService getPricingService();

    /** Visits the active orders until the visitor returns true; returns whether one did. */
    <Cookie> boolean iterateActiveOrders(BiPredicate<RiskOrder, Cookie> visitor, Cookie cookie);
}
