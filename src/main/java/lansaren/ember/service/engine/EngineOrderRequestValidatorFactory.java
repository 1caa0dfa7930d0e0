/*
 * Builds engine validators from the settings fields inherited from the generic factory.
 */
package lansaren.ember.service.engine;

import lansaren.ember.service.oms.risk.api.RiskOrder;
import lansaren.ember.service.valid.FullOrderRequestValidatorFactory;
import lansaren.ember.service.valid.ValidationSettings;

public class EngineOrderRequestValidatorFactory extends FullOrderRequestValidatorFactory<RiskOrder> {
    @Override
    public EngineOrderRequestValidator create() {
        // Arguments are positional and must stay in the order of the ValidationSettings
        // constructor, or flags will be silently swapped.
        return new EngineOrderRequestValidator(new ValidationSettings(allowCancelOfFinalOrders, allowFastCancel,
                allowFastReplace, maxOrderRequestTimeDifference,
                pricesMustBePositive, maxPendingReplaceCount, allowReplaceTrader, allowReplaceUserData));
    }
}
