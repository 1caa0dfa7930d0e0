package lansaren.ember.service.oms.risk.api;

import com.epam.deltix.dfp.Decimal;

import lansaren.anvil.util.annotation.Alphanumeric;

/**
 * The position in one currency (a path ending with Currency), with its exposures in the main
 * currency.
 */
public interface CurrencyPosition extends Position {

    @Alphanumeric
    long getCurrency();

    /** NULL when the conversion rate is missing. */
    @Decimal
    long getLongExposure();

    /** NULL when the conversion rate is missing. */
    @Decimal
    long getShortExposure();
}
