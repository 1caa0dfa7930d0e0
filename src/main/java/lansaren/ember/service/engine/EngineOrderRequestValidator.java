/*
 * Validates a new order request against its resolved instrument before running the inherited full
 * validation. It throws the shared InvalidOrderException constants on failure.
 */
package lansaren.ember.service.engine;

import lansaren.anvil.util.clock.EpochClock;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.service.data.ExtendedInstrumentInfo;
import lansaren.ember.service.oms.risk.api.RiskOrder;
import lansaren.ember.service.valid.FullOrderRequestValidator;
import lansaren.ember.service.valid.InvalidOrderException;
import lansaren.ember.service.valid.ValidationSettings;

public class EngineOrderRequestValidator extends FullOrderRequestValidator<RiskOrder> {

    public static EngineOrderRequestValidator makeWithDefault() {
        return new EngineOrderRequestValidator(ValidationSettings.makeWithDefault());
    }

    public EngineOrderRequestValidator(ValidationSettings settings) {
        super(settings);
    }

    @Override
    public void validateSubmit(RiskOrder order, OrderNewRequest request, boolean bootstrap, EpochClock clock) {
        ExtendedInstrumentInfo instrument = order.getInstrument();
        // Checked first, because the type comparison below needs the instrument.
        if (instrument == null) {
            throw InvalidOrderException.UNKNOWN_INSTRUMENT;
        }

        InstrumentType instrumentType = request.getInstrumentType();
        // A null or CUSTOM type on the request skips the comparison. Otherwise it must equal the
        // instrument's type; for example, an EQUITY request for a FUTURE instrument is rejected.
        if (instrumentType != null && instrumentType != InstrumentType.CUSTOM && instrumentType != instrument.getInstrumentType()) {
            throw InvalidOrderException.INSTRUMENT_TYPE_MISMATCH;
        }

        // The inherited checks run only after both engine-specific checks pass.
        super.validateSubmit(order, request, bootstrap, clock);
    }
}
