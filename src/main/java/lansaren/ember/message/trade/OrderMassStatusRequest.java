/*
 * Read view of a mass status request with four optional criteria, each paired with a has method.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.annotation.Alphanumeric;

public interface OrderMassStatusRequest extends TradeApiMessage {
    CharSequence getAccount();
    boolean hasAccount();
    CharSequence getSymbol();
    boolean hasSymbol();
    CharSequence getTraderId();
    boolean hasTraderId();
    @Alphanumeric long getExchangeId();
    boolean hasExchangeId();
}
